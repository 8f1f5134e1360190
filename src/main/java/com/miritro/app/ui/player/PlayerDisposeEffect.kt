/*
 * Saves watch progress and frees playback resources when the player's Compose effect is disposed.
 * It reads the player's position and duration and passes them, along with the current episode,
 * season, stream and post-URL state, to recordWatchProgress. It then releases the audio effects
 * and finally the player itself. The states are read at dispose time rather than at construction,
 * so the latest episode and stream are the ones recorded. Each step swallows its own exception, so
 * a failed save never blocks releasing resources.
 */
package com.miritro.app.ui.player

import android.content.Context
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.Virtualizer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.SeasonItem

// ─── Player disposal: save progress on exit ───────────────────────────────────
class PlayerDisposeEffect(
    private val exoPlayer: ExoPlayer,
    private val mediaItem: MediaItem?,
    private val title: String,
    private val context: Context,
    private val currentSeasons: MutableState<List<SeasonItem>>,
    private val currentEpisodeTitle: MutableState<String>,
    private val currentSeasonNumber: MutableIntState,
    private val currentEpisodeNumber: MutableIntState,
    private val currentStreamUrl: MutableState<String>,
    private val canonicalPostUrl: MutableState<String>,
    private val loudnessEnhancer: MutableState<LoudnessEnhancer?>,
    private val virtualizer: MutableState<Virtualizer?>,
    private val bassBoost: MutableState<BassBoost?>,
    private val equalizer: MutableState<Equalizer?>,
) : DisposableEffectResult {
    override fun dispose() {
        try {
            // Position and duration must be read before the player is released at the end of this
            // method, and they are passed on as plain numbers.
            val pos = exoPlayer.currentPosition
            val dur = exoPlayer.duration

            recordWatchProgress(
                mediaItem = mediaItem,
                fallbackTitle = title,
                context = context,
                currentSeasons = currentSeasons.value,
                currentEpisodeTitle = currentEpisodeTitle.value,
                currentSeasonNumber = currentSeasonNumber.intValue,
                currentEpisodeNumber = currentEpisodeNumber.intValue,
                currentStreamUrl = currentStreamUrl.value,
                canonicalPostUrl = canonicalPostUrl.value,
                position = pos,
                duration = dur
            )
        } catch (_: Exception) {}

        // Release all audio effects safely
        try { loudnessEnhancer.value?.release() } catch (_: Exception) {}
        // The four effect releases are independent, so their order among themselves does not
        // matter, but all of them run before the player release.
        try { virtualizer.value?.release()      } catch (_: Exception) {}
        try { bassBoost.value?.release()        } catch (_: Exception) {}
        try { equalizer.value?.release()        } catch (_: Exception) {}

        // Release ExoPlayer
        try { exoPlayer.release() } catch (_: Exception) {}
    }
}
