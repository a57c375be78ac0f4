/*
 * Holds the login form's inputs, password visibility, in-flight flag, per-field validation errors
 * and a general request error.
 */
package com.zalsarix.tv.ui

import com.zalsarix.tv.data.FriendlyMessage

data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val showPassword: Boolean = false,
    val loading: Boolean = false,
    val emailError: String? = null,
    val passwordError: String? = null,
    val error: FriendlyMessage? = null,
)
