/*
 * Reacts to ExoPlayer events by writing into Compose state that the UI reads: a buffering flag, a
 * reconnect counter, the playlist index and a failure message. At the end of playback it restarts
 * a live session, moves on to the next episode, or saves completed progress and exits. Errors on
 * live sessions trigger delayed restarts that share one counter, which only a return to READY
 * resets.
 */
package com.zalsarix.tv.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import com.zalsarix.tv.ZalsarixTvApplication
import com.zalsarix.tv.data.ZalsarixApi
import com.zalsarix.tv.data.FriendlyMessage
import com.zalsarix.tv.data.PlaySession
import com.zalsarix.tv.ui.nav.PlayRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PlayerListener(
    private val request: PlayRequest,
    private val onExit: () -> Unit,
    private val bufferingState: MutableState<Boolean>,
    private val reconnectsState: MutableIntState,
    private val sessionState: MutableState<PlaySession?>,
    private val indexState: MutableIntState,
    private val player: ExoPlayer,
    private val app: ZalsarixTvApplication,
    private val api: ZalsarixApi,
    private val startAtSecState: MutableLongState,
    private val osdState: MutableState<String?>,
    private val failureState: MutableState<FriendlyMessage?>,
    private val scope: CoroutineScope,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        bufferingState.value = state == Player.STATE_BUFFERING
        // Reaching READY clears the retry count, so the three-attempt limit applies only to
        // consecutive reconnects that never resume playback.
        if (state == Player.STATE_READY) reconnectsState.intValue = 0
        if (state == Player.STATE_ENDED) {
            val session = sessionState.value
            // A live stream that ends is treated as a dropped connection and restarted rather than
            // finished.
            if (session?.live == true) {
                reconnectLive()
                return
            }
            // Only an episode with another item after it advances; any other kind exits at its end
            // even when the playlist has more entries.
            if (request.playlist[indexState.intValue].kind == "episode" && indexState.intValue < request.playlist.lastIndex) {
                saveProgress(player, app, sessionState, api, request.playlist[indexState.intValue], done = true)
                selectItem(request, indexState, player, app, sessionState, api, startAtSecState, reconnectsState, osdState, indexState.intValue + 1)
            } else {
                saveProgress(player, app, sessionState, api, request.playlist[indexState.intValue], done = true)
                onExit()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val session = sessionState.value
        // Behind-live-window errors skip the count check here, but reconnectLive still turns a
        // fourth attempt into LIVE_INTERRUPTED.
        if (session?.live == true && (reconnectsState.intValue < MAX_LIVE_RECONNECTS || error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW)) {
            reconnectLive()
        } else {
            // A live failure shows LIVE_INTERRUPTED unless its cause is an HTTP response-code
            // error, which gets the same description as non-live playback.
            failureState.value =
                if (sessionState.value?.live == true) LIVE_INTERRUPTED.takeUnless { error.cause is HttpDataSource.InvalidResponseCodeException }
                    ?: describe(error, sessionState.value?.container)
                else describe(error, sessionState.value?.container)
        }
    }

    // Restarts the live stream after a short pause, giving up after three attempts.
    fun reconnectLive() {
        if (reconnectsState.intValue >= MAX_LIVE_RECONNECTS) failureState.value = LIVE_INTERRUPTED
        else {
            // The count rises before the delayed restart, so errors arriving during the 1500 ms
            // wait already count; from 2 it becomes 3, and the next call fails.
            reconnectsState.intValue = reconnectsState.intValue + 1

            scope.launch {
                delay(1500)
                // prepare alone does nothing in ENDED, and a stream behind the live window must
                // start again at its live edge.
                player.seekToDefaultPosition()
                player.prepare()
                player.play()
            }
        }
    }
}
