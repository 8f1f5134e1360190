/*
 * A DisposableEffect cleanup that removes the given listener from the ExoPlayer, so callbacks stop
 * reaching it after the effect is disposed.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: VideoPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
