/*
 * Tears down the player screen when its Compose effect is disposed. It cancels outstanding jobs
 * and the pending fetch, bumps a dispose counter, resets the view zoom and saves playback state.
 * It then stops cast discovery, the peer segment cache, the volume boost and the player. Finally
 * it restores the activity window: portrait orientation, no keep-screen-on, default brightness,
 * visible system bars, and picture-in-picture params without actions or auto-enter.
 */
package app.player

import android.app.Activity
import android.app.RemoteAction
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.cast.TemplateBlockFetcher
import app.bratetor.PeerSegmentCache
import ads.AdManager
import com.miritro.app.cast.CastManager
import com.miritro.app.domain.sync.WatchSyncManager
import com.miritro.app.ui.screens.details.PictureInPictureHelper
import kotlinx.coroutines.Job
import playback.PlaybackPositionStore
import playback.PlayerEpisodeItem

private class PlayerDisposer(
    private val gestureState: PlayerTouchGestureState,
    private val castManager: CastManager,
    private val volumeBoost: VolumeBoostState,
    private val player: ExoPlayer,
    private val activity: Activity?,
    private val effectScope: DisposableEffectScope,
    private val settingsJob: MutableState<Job?>,
    private val pendingActionJob: MutableState<Job?>,
    private val fetchCall: MutableState<TemplateBlockFetcher.CallCanceller?>,
    private val disposeCount: MutableIntState,
    private val episode: PlayerEpisodeItem,
    private val positionStore: PlaybackPositionStore,
    private val controlsState: MutableState<Boolean>,
    private val sourceInfo: State<*>,
) : DisposableEffectResult {
    override fun dispose() {
        AdManager.setAppOpenShowing(false)
        // The settings job, pending-action job and fetch call are each cancelled only when their
        // holder is non-null.
        settingsJob.getSettingsState()?.cancel()
        readPendingAction(pendingActionJob)?.cancel()
        getCastState(fetchCall)?.cancel()
        // Raises the dispose counter by one, so 2 becomes 3.
        disposeCount.publishIntState(getIndexValue(disposeCount) + 1)
        (gestureState.view as? PlayerView)?.apply {
            scaleX = 1f
            scaleY = 1f
        }
        // Saves state while the player is still unreleased, since player.release() comes after it.
        player.savePlaybackState(
            episode = episode,
            positionStore = positionStore,
            controlsVisible = controlsState,
            sourceInfo = sourceInfo,
        )
        WatchSyncManager.onPlayerDisposed()
        castManager.stopDiscovery()
        PeerSegmentCache.stopWhenUnowned()
        volumeBoost.release()
        // The player is released only after its state has been saved and the volume boost
        // released.
        player.release()
        // A null activity skips this step and all of the window restoration below.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity?.window?.run {
            clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // BRIGHTNESS_OVERRIDE_NONE returns brightness to the system setting; the attributes
            // are assigned back because the window applies changes only when they are set.
            attributes = attributes.apply { screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE }
            WindowCompat.setDecorFitsSystemWindows(this, false)
            // Shows status and navigation bars again through the insets controller.
            WindowCompat.getInsetsController(this, decorView).show(WindowInsetsCompat.Type.systemBars())
        }
        // Picture-in-picture params need API 26, and auto-enter needs API 31, so that setting has
        // its own inner check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val params = PictureInPictureHelper.newPictureInPictureParamsBuilder()
                .setActions(emptyList<RemoteAction>())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                params.setAutoEnterEnabled(false)
            }
            // Any exception from applying the params is swallowed, so disposal still completes.
            runCatching { activity?.setPictureInPictureParams(params.build()) }
        }
    }
}
