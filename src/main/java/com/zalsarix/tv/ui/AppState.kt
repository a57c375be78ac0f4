/*
 * Top-level app states: checking the session, signed out, signed in with a session, or offline
 * with a message.
 */
package com.zalsarix.tv.ui

import com.zalsarix.tv.data.AuthSession
import com.zalsarix.tv.data.FriendlyMessage

sealed interface AppState {
    data object Checking : AppState
    data object LoggedOut : AppState
    data class LoggedIn(val session: AuthSession) : AppState
    data class Offline(val message: FriendlyMessage) : AppState
}
