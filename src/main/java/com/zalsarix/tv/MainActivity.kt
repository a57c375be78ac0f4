/*
 * Hosts the app's screen. It shows the splash screen and builds the Compose tree around an
 * AppViewModel that shares the application's API client. A KeyRouter is given to composables
 * through a composition local, and the same router is wired into the window callback so it sees
 * each key event before normal dispatch. The tree also gets an exit action that finishes the
 * activity.
 */
package com.zalsarix.tv

import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalsarix.tv.data.AuthSession
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.ui.AppState
import com.zalsarix.tv.ui.AppViewModel
import com.zalsarix.tv.ui.catalog.CategoryScreen
import com.zalsarix.tv.ui.common.LoadingScreen
import com.zalsarix.tv.ui.common.NoticeScreen
import com.zalsarix.tv.ui.detail.MovieDetailScreen
import com.zalsarix.tv.ui.detail.SeriesDetailScreen
import com.zalsarix.tv.ui.home.HomeScreen
import com.zalsarix.tv.ui.login.LoginScreen
import com.zalsarix.tv.ui.nav.KeyRouter
import com.zalsarix.tv.ui.nav.LocalNavigator
import com.zalsarix.tv.ui.nav.LocalSessionProblem
import com.zalsarix.tv.ui.nav.Navigator
import com.zalsarix.tv.ui.nav.Route
import com.zalsarix.tv.ui.nav.LocalKeyRouter
import com.zalsarix.tv.ui.player.PlayerScreen
import com.zalsarix.tv.ui.theme.ZalsarixColors
import com.zalsarix.tv.ui.theme.ZalsarixTvTheme
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {

    /** TV key routing; see [KeyRouter]. */
    private val keyRouter = KeyRouter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate().
        installSplashScreen()
        super.onCreate(savedInstanceState)
        val api = (application as ZalsarixTvApplication).api
        setContent {
            ZalsarixTvTheme {
                // The factory ignores modelClass and always returns an AppViewModel, so it must
                // serve only AppViewModel requests.
                val factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        AppViewModel(api) as T
                }
                val model: AppViewModel = viewModel(factory = factory)
                CompositionLocalProvider(LocalKeyRouter provides keyRouter) {
                    AppRoot(api, model, onExitApp = { finish() })
                }
            }
        }
        // Give the key router the first look at every key event; only keys it
        // doesn't handle reach the original window callback.
        val base = window.callback
        // Delegation forwards every other callback to the original. The short-circuit skips base
        // dispatch whenever the router returns true.
        window.callback = object : Window.Callback by base {
            override fun dispatchKeyEvent(event: KeyEvent): Boolean =
                keyRouter.dispatch(event) || base.dispatchKeyEvent(event)
        }
    }
}

/**
 * Decide a tela raiz conforme o estado da sessão: verificando, offline, login,
 * avisos de conta ou o conteúdo da conta com os overlays de detalhe e player.
 */
@Composable
fun AppRoot(
    api: ZalsarixApi,
    model: AppViewModel,
    onExitApp: () -> Unit
) {
    // Collected with lifecycle awareness, so updates pause while the screen is stopped, and each
    // new value recomposes the when below.
    val state by model.state.collectAsStateWithLifecycle()
    // The form fields live in the model rather than in this composable, so LoginScreen only
    // renders them and sends each edit back through the model callbacks.
    val loginUi by model.login.collectAsStateWithLifecycle()

    // Binding the value to current lets the branches smart-cast it to Offline or LoggedIn and read
    // message or session, which a delegated property read cannot be smart-cast for.
    when (val current = state) {
        AppState.Checking -> LoadingScreen()
        is AppState.Offline -> NoticeScreen(
            current.message.title,
            current.message.description,
            "Tentar novamente", model::refreshSession,
            "Fechar", onExitApp
        )
        AppState.LoggedOut -> LoginScreen(
            loginUi, model::onEmailChange, model::onPasswordChange,
            model::toggleShowPassword, model::submitLogin
        )
        is AppState.LoggedIn -> {
            val session = current.session
            when {
                // Order matters: the unverified-email check comes before the access check, so an
                // account failing both sees the verification notice first; both notices retry
                // through refreshSession, with logout as the way out.
                session.user.mustVerifyEmail -> NoticeScreen(
                    "Confirme seu e-mail",
                    "Para usar o STREAMHUB, confirme o código enviado ao seu e-mail pelo site streamhub.example ou pelo app do celular.",
                    "Já confirmei", model::refreshSession,
                    "Sair da conta", model::logout
                )
                // Reached only with a verified email, so the account content opens only when both
                // checks pass.
                !session.access.hasAccess -> NoticeScreen(
                    "Seu acesso terminou",
                    "Escolha um plano em streamhub.example para continuar assistindo. Depois, volte aqui e escolha \"Verificar novamente\".",
                    "Verificar novamente", model::refreshSession,
                    "Sair da conta", model::logout
                )
                else -> LoggedInContent(api, model, session, onExitApp)
            }
        }
    }
}

@Composable
private fun LoggedInContent(
    api: ZalsarixApi,
    model: AppViewModel,
    session: AuthSession,
    onExitApp: () -> Unit
) {
    // Pilha de navegação por sessão: ao entrar uma conta nova parte vazia (a Inicial);
    // ao trocar a conta a pilha antiga é limpa.
    val navigator = remember(session.user.id) { Navigator() }
    LaunchedEffect(session.user.id) { navigator.clear() }

    val homeFocusRequester = remember { FocusRequester() }
    // A null top means only the home screen is shown; this one flag drives the home focus request,
    // the focus blocking on home and the back handler.
    val overlayOpen = navigator.top != null
    // Sem overlay, o foco volta para a Inicial.
    LaunchedEffect(overlayOpen) {
        // requestFocus throws if the requester is not yet attached to a node, so the failure is
        // swallowed; the effect runs again only when overlayOpen flips.
        if (!overlayOpen) runCatching { homeFocusRequester.requestFocus() }
    }

    // Screens further down read the navigator and a session-problem callback from these locals
    // instead of parameters; the callback re-checks the session through refreshSession.
    CompositionLocalProvider(
        LocalNavigator provides navigator,
        LocalSessionProblem provides model::refreshSession
    ) {
        // A raiz da Inicial não recebe foco própria; com um overlay aberto, a entrada
        // de foco no grupo da Inicial é cancelada.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(homeFocusRequester)
                .focusRestorer()
                .focusProperties {
                    // Because the group itself cannot take focus, a request on homeFocusRequester
                    // is handed to a child, and focusRestorer picks the child that last had focus,
                    // so closing an overlay returns to the previously focused item.
                    canFocus = false
                    // Cancelling entry keeps D-pad moves from leaving the overlay for the home
                    // screen, which stays composed underneath.
                    if (overlayOpen) onEnter = { cancelFocusChange() }
                }
                .focusGroup(),
            contentAlignment = Alignment.TopStart
        ) { HomeScreen(api, session, model::logout, onExitApp) }

        // Only the top route is drawn, composed after the home Box so it paints over it, and the
        // Overlay's black background hides home.
        when (val top = navigator.top) {
            null -> Unit
            is Route.Movie -> Overlay { MovieDetailScreen(api, top.id) }
            is Route.Series -> Overlay { SeriesDetailScreen(api, top.id) }
            is Route.Category -> Overlay {
                // The whole route is passed here, unlike the other routes, which pass only an id.
                CategoryScreen(api, top)
            }
            is Route.Player -> Overlay { PlayerScreen(api, top.request) { navigator.pop() } }
        }

        // A interceptação do BACK só existe enquanto há overlay.
        BackHandler(enabled = navigator.top != null) {
            // Pop removes only the top route; once the stack is empty, overlayOpen turns false and
            // focus goes back to home.
            navigator.pop()
        }
    }
}

/** Reclama o foco dentro do ecrã aberto, repetindo até o overlay recebê-lo. */
@Composable
private fun Overlay(content: @Composable () -> Unit) {
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    // Set from onFocusChanged, and true whenever focus is anywhere inside the group.
    var hasOwnedFocus by remember { mutableStateOf(false) }
    // Limpa o foco atual e depois insiste enquanto o overlay não tiver o foco.
    // Não depende do sucesso imediato de requestFocus().
    LaunchedEffect(Unit) {
        // force = true clears focus even from a node that would refuse to give it up, so home lets
        // go before the overlay asks.
        focusManager.clearFocus(force = true)
        // 30 tries with a 150 ms delay between them cap the retries at about 4.5 seconds; after
        // that the loop ends even if focus never arrived.
        repeat(30) {
            // Checked before each try, so the effect stops as soon as focus is inside the overlay.
            if (hasOwnedFocus) return@LaunchedEffect
            runCatching { focusRequester.requestFocus() }
            delay(150)
        }
    }
    // onFocusChanged sits outside the focus group, so its hasFocus reports focus held by any
    // descendant.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ZalsarixColors.Black)
            .onFocusChanged { hasOwnedFocus = it.hasFocus }
            .focusRequester(focusRequester)
            .focusGroup(),
        contentAlignment = Alignment.TopStart,
        content = { content() }
    )
}

/**
 * The returned factory ignores the requested class and returns whatever builder makes, calling
 * builder again on every create.
 */
private fun <T : ViewModel> factory(builder: () -> T): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        // The cast is not verified here, so callers must request the same class that builder
        // produces.
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = builder() as VM
    }
