/*
 * When the Compose effect is disposed, detaches the given player from CineVideoPlayerManager and
 * then releases whichever virtualizer, bass boost and equalizer the states hold at that moment.
 */
package com.miritro.app.ui.player

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import com.miritro.app.player.CineVideoPlayerManager

class AudioEffectsReleaseEffect(
    private val currentPlayer: ExoPlayer,
    private val virtualizer: MutableState<Virtualizer?>,
    private val bassBoost: MutableState<BassBoost?>,
    private val equalizer: MutableState<Equalizer?>,
) : DisposableEffectResult {
    override fun dispose() {
        CineVideoPlayerManager.detachPlayer(currentPlayer)
        // Each release has its own try so that one failing effect cannot stop the rest from being
        // released, and a null state is simply skipped.
        try { virtualizer.value?.release()    } catch (_: Exception) {}
        try { bassBoost.value?.release()      } catch (_: Exception) {}
        try { equalizer.value?.release()      } catch (_: Exception) {}
    }
}
