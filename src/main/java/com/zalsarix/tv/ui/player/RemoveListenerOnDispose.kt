/*
 * Detaches the playback listener from the player when the owning Compose effect is disposed.
 */
package com.zalsarix.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class RemoveListenerOnDispose(
    private val player: ExoPlayer,
    private val listener: PlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
