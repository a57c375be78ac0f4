/*
 * Drives the app's session state and the login form as two state flows that the UI observes.
 * Creating the view model starts a session check. A successful login resets the form and moves the
 * app state to LoggedIn, while logout clears the form and moves it to LoggedOut. ApiException
 * codes decide between the offline and signed-out results and pick the friendly error shown on the
 * form.
 */
package com.zalsarix.tv.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalsarix.tv.data.ApiException
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.Messages
import com.zalsarix.tv.data.Validation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(private val api: ZalsarixApi) : ViewModel() {
    private val _state = MutableStateFlow<AppState>(AppState.Checking)
    val state: StateFlow<AppState> = _state.asStateFlow()
    private val _login = MutableStateFlow(LoginUiState())
    val login: StateFlow<LoginUiState> = _login.asStateFlow()

    init { checkSession() }

    fun checkSession() {
        // With no stored session, the state goes straight to LoggedOut, with no network call and
        // no Checking step.
        if (!api.hasStoredSession()) { _state.value = AppState.LoggedOut; return }
        _state.value = AppState.Checking
        viewModelScope.launch {
            _state.value = try {
                // A null session from the API also counts as logged out.
                api.session()?.let { AppState.LoggedIn(it) } ?: AppState.LoggedOut
            } catch (error: ApiException) {
                // Only "network_error" gives the offline state; any other error code treats the
                // user as logged out.
                if (error.code == "network_error") AppState.Offline(Messages.forCode(error.code)) else AppState.LoggedOut
            }
        }
    }

    fun refreshSession() = checkSession()

    fun onEmailChange(value: String) = _login.update { it.copy(email = value, emailError = null, error = null) }
    fun onPasswordChange(value: String) = _login.update { it.copy(password = value, passwordError = null, error = null) }
    fun toggleShowPassword() = _login.update { it.copy(showPassword = !it.showPassword) }

    fun submitLogin() {
        val current = _login.value
        // Ignores repeat submits while a request is in flight.
        if (current.loading) return
        val emailError = Validation.email(current.email)
        val passwordError = Validation.password(current.password)
        // Both fields are validated before returning, so both messages can show together; editing
        // a field clears its own error.
        if (emailError != null || passwordError != null) {
            _login.update { it.copy(emailError = emailError, passwordError = passwordError) }
            return
        }
        _login.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                // Sends the snapshot taken before launch, so edits typed while loading are not
                // sent.
                val session = api.login(current.email.trim(), current.password)
                // Replaces the whole form with defaults, keeping only the trimmed email.
                _login.value = LoginUiState(email = current.email.trim())
                _state.value = AppState.LoggedIn(session)
            } catch (error: ApiException) {
                // On "invalid_credentials" the password is cleared, while other errors keep it;
                // loading is reset so the user can submit again.
                _login.update {
                    it.copy(
                        loading = false,
                        password = if (error.code == "invalid_credentials") "" else it.password,
                        error = Messages.forCode(error.code),
                    )
                }
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // The form and state are reset only after the API logout call returns.
            api.logout()
            _login.value = LoginUiState()
            _state.value = AppState.LoggedOut
        }
    }
}
