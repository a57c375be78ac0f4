/*
 * Tears down the player screen when its effect leaves composition. It clears the key router's
 * interceptor, saves progress for the playlist item at the current index, and then releases the
 * player.
 */
package com.zalsarix.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import com.zalsarix.tv.ZalsarixTvApplication
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.PlaySession
import com.zalsarix.tv.ui.nav.KeyRouter
import com.zalsarix.tv.ui.nav.PlayRequest

internal class ReleasePlayerOnDispose(
    private val router: KeyRouter,
    private val request: PlayRequest,
    private val player: ExoPlayer,
    private val indexState: State<Int>,
    private val app: ZalsarixTvApplication,
    private val sessionState: MutableState<PlaySession?>,
    private val api: ZalsarixApi,
) : DisposableEffectResult {
    override fun dispose() {
        router.interceptor = null
        saveProgress(
            player,
            app,
            sessionState,
            api,
            request.playlist[indexState.value],
        )
        // Release comes only after progress is saved, since saveProgress is handed this same
        // player.
        player.release()
    }
}
