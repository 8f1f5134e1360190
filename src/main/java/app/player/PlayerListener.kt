/*
 * Reacts to ExoPlayer events by updating the player screen's Compose state. An error is logged,
 * reported with the current episode context, and then either handed to applyPlayerStateChange for
 * recovery or ends playback with a status message. Playback-state changes drive the buffering
 * flag, clear retry and status state on READY, and set autoEnabled on READY and ENDED. Track
 * changes rebuild the audio and text option lists, and play/pause changes update controlsShown.
 */
package app.player

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import app.cast.TemplateBlockFetcher
import app.telemetry.PlayerErrorReporter
import com.syrilia.NativeApi
import com.miritro.app.cast.CastManager
import com.miritro.app.cast.StreamUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import playback.PlaybackPositionStore
import playback.PlayerEpisodeItem

private class PlayerListener(
    private val reporter: PlayerErrorReporter,
    private val controlsVisible: MutableState<Boolean>,
    private val retryCount: MutableIntState,
    private val pendingJob: MutableState<Job?>,
    private val hudShown: MutableState<Boolean>,
    private val overlayFlag: MutableState<Boolean>,
    private val bufferingState: MutableState<Boolean>,
    private val statusState: MutableState<String?>,
    private val autoEnabled: MutableState<Boolean>,
    private val controlsShown: MutableState<Boolean>,
    private val sourceInfo: State<*>,
    private val audioTracks: MutableState<List<PlayerTrackOption>>,
    private val qualityTracks: MutableState<List<PlayerTrackOption>>,
    private val player: ExoPlayer,
    private val sourceUri: State<*>,
    private val castManager: CastManager,
    private val selectedTrack: MutableState<*>,
    private val itemIndex: MutableIntState,
    private val scope: CoroutineScope,
    private val fetchCall: MutableState<TemplateBlockFetcher.CallCanceller?>,
    private val castJob: MutableState<Job?>,
    private val positionStore: PlaybackPositionStore,
    private val episode: PlayerEpisodeItem,
    private val counter: MutableIntState,
    private val overlayShown: MutableState<Boolean>,
    private val playbackTime: MutableLongState,
    private val lastIndex: MutableIntState,
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        // Clears the same state that onPlaybackStateChanged sets true only while buffering.
        controlsVisible.setControlsVisible3(false)
        // Whether the error counts as recoverable is decided by error.hasSubtitles() alone.
        val recoverable = error.hasSubtitles()

        // The log carries only the base URL from StreamUtils.toBaseUrl, plus the error code name
        // and the described error chain.
        Log.w(
            NativeApi.text("MiriTroPlayer"),
            "playback_failed code=${error.errorCodeName} recoverable=$recoverable media=${StreamUtils.toBaseUrl(getSourceUri(sourceUri))} reason=${StreamUtils.describeErrorChain(error)}",
        )
        // Reporting is wrapped so that a failure while building the context or sending the report
        // cannot skip the retry or stop handling below.
        runCatching {
            // An out-of-range item index gives null, which leaves the season, episode and audio
            // fields null in the report.
            val episodeItem = getSelectedTrack(selectedTrack).episodes.getOrNull(getIntStateValue(itemIndex))
            // willRetry is true only for a recoverable error with fewer than 2 retries so far: a
            // count of 0 or 1 gives true, and 2 gives false.
            reporter.reportError(
                error = error,
                context = PlayerErrorReporter.PlaybackContext(
                    mediaUrl = getSourceUri(sourceUri),
                    displayTitle = getSelectedTrack(selectedTrack).displayTitle,
                    sourceName = getSelectedTrack(selectedTrack).sourceName,
                    seasonNumber = episodeItem?.seasonNumber,
                    episodeNumber = episodeItem?.episodeNumber,
                    audioType = episodeItem?.audioType,
                    retryPositionMs = player.currentPosition,
                    usingCast = (castManager.selectedDevice != null),
                ),
                willRetry = recoverable && readIndex(retryCount) < 2,
                retryAttempt = readIndex(retryCount),
            )
        }

        // The reason passed on is the code name with a prefix, such as
        // media3_ERROR_CODE_IO_NETWORK_CONNECTION_FAILED.
        if (recoverable) {
            applyPlayerStateChange(
                reporter = reporter,
                player = player,
                scope = scope,
                retryCount = retryCount,
                bufferingState = bufferingState,
                fetchCall = fetchCall,
                castJob = castJob,
                statusState = statusState,
                sourceUri = sourceUri,
                hudShown = hudShown,
                overlayFlag = overlayFlag,
                pendingJob = pendingJob,
                positionStore = positionStore,
                episode = episode,
                counter = counter,
                overlayShown = overlayShown,
                playbackTime = playbackTime,
                selectedTrack = selectedTrack,
                lastIndex = lastIndex,
                reason = "media3_${error.errorCodeName}",
            )
        } else {
            // On the non-recoverable path the pending fetch call and cast job are cancelled before
            // stop(), and the status message is set last from error.getTitle().
            bufferingState.setBrightnessOverrideState(false)
            getCastState(fetchCall)?.cancel()
            readPendingAction(castJob)?.cancel()
            player.stop()
            statusState.setStatusMessage(error.getTitle())
        }
    }
    /**
     * Called only when the state actually changes, so controlsVisible is true exactly while the
     * state is BUFFERING.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        controlsVisible.setControlsVisible3(playbackState == Player.STATE_BUFFERING)
        // Every move into READY counts as a recovery, including the first load and the end of
        // buffering after a seek, and reports the current retry count.
        if (playbackState == Player.STATE_READY) {
            reporter.reportRecovered(readIndex(retryCount))
            // The holder is cleared after cancelling, so later readers find no job rather than a
            // finished one.
            pendingJob.getSettingsState()?.cancel()
            pendingJob.writeSettingsValue(null)
            hudShown.setHudShown(true)
            overlayFlag.setFlag(true)
            bufferingState.setBrightnessOverrideState(false)
            statusState.setStatusMessage(null)
            autoEnabled.setAutoEnabled(false)
        }
        // autoEnabled stays true from ENDED until the next READY resets it; IDLE and BUFFERING
        // leave it unchanged.
        if (playbackState == Player.STATE_ENDED) {
            autoEnabled.setAutoEnabled(true)
        }
    }

    /**
     * Audio options are built with the source name from sourceInfo, while text-type tracks fill
     * qualityTracks.
     */
    override fun onTracksChanged(tracks: Tracks) {
        audioTracks.setTrackList(tracks.buildMediaItems(C.TRACK_TYPE_AUDIO, getSourceName(sourceInfo)))
        qualityTracks.setQualityList(tracks.buildMediaItems(C.TRACK_TYPE_TEXT))
    }

    /**
     * controlsShown follows isPlaying, which is false during buffering even when playback has been
     * requested.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        controlsShown.setControlsShown(isPlaying)
    }
}
