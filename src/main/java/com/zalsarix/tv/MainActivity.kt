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
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.ui.AppViewModel
import com.zalsarix.tv.ui.nav.KeyRouter
import com.zalsarix.tv.ui.nav.localKeyRouter
import com.zalsarix.tv.ui.theme.ZalsarixTvTheme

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
                CompositionLocalProvider(localKeyRouter provides keyRouter) {
                    AppRoot(api, model, onExit = { finish() })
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
