/*
 * Plays a video's audio in two stages. First a coroutine resolves the video id to a stream URL,
 * then the URL goes into a single ExoPlayer that is created on first use and reused afterwards.
 * One listener sends playing state, errors and end of track to MusicPlayerManager. While audio
 * plays, the listener also polls the position and duration every 500 ms. The active flag is set
 * before the URL is resolved and is cleared only by stop(). A context must come first, through
 * initialize or play(videoId, context). Without one, play(videoId, context) returns without
 * setting active.
 */
package com.miritro.app.player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.miritro.app.data.repository.MusicRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Plays the audio of a YouTube video (a `youtube://videoId` stream) on its own player and reports
 * state, progress and errors back to MusicPlayerManager's engine callbacks. Active from play(vid)
 * until stop().
 */
object YouTubeAudioEngine {
    private var appContext: Context? = null
    private var player: ExoPlayer? = null
    private var active = false
    /**
     * Every job runs on the main thread, so the player is built and called from the thread it was
     * created on, as ExoPlayer requires. SupervisorJob keeps one failed job from cancelling the
     * whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var playJob: Job? = null
    private var progressJob: Job? = null

    private val listener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            MusicPlayerManager.onEnginePlaybackStateChanged(isPlaying)
            // The previous poller is cancelled on every change, so at most one runs, and pausing
            // stops the updates.
            progressJob?.cancel()
            if (isPlaying) progressJob = scope.launch {
                while (isActive) {
                    // Duration can be C.TIME_UNSET until the media's length is known, and it is
                    // forwarded unchanged.
                    player?.let { MusicPlayerManager.onEngineProgressUpdate(it.currentPosition, it.duration) }
                    delay(500)
                }
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // A finished track moves the queue on by itself, with no call from outside.
            if (playbackState == Player.STATE_ENDED) MusicPlayerManager.playNext()
        }

        override fun onPlayerError(error: PlaybackException) {
            MusicPlayerManager.onEngineError(error.errorCode)
        }
    }

    fun initialize(context: Context) {
        appContext = context.applicationContext
    }

    fun isEngineActive(): Boolean = active

    fun play(videoId: String, context: Context?) {
        // Only the application context is kept, so no Activity is held. A null argument keeps the
        // context stored earlier.
        context?.let { appContext = it.applicationContext }
        val ctx = appContext ?: return
        active = true
        // Cancelling the earlier resolution means that, after quick taps, only the last video
        // reaches the player.
        playJob?.cancel()
        playJob = scope.launch {
            // CancellationException is rethrown so a cancelled job just ends. Any other failure
            // becomes an empty URL, which is reported as a file-not-found error.
            val audioUrl = try { MusicRepository.resolveYouTubeAudioStream(videoId) } catch (e: CancellationException) { throw e } catch (e: Exception) { "" }
            if (audioUrl.isBlank()) {
                MusicPlayerManager.onEngineError(PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND)
                return@launch
            }
            // The player and its listener are set up only once. Later calls replace the media item
            // on the same instance.
            val p = player ?: ExoPlayer.Builder(ctx).build().also { it.addListener(listener); player = it }
            p.setMediaItem(MediaItem.fromUri(audioUrl))
            p.prepare()
            // Playback starts by itself as soon as prepare finishes buffering.
            p.playWhenReady = true
        }
    }

    /**
     * Resumes the current item. Before the first play(videoId, context) creates the player, this
     * does nothing.
     */
    fun play() { player?.play() }

    fun pause() { player?.pause() }

    fun togglePlayPause() {
        val p = player ?: return
        if (p.isPlaying) p.pause() else p.play()
    }

    fun seekTo(positionMs: Long) { player?.seekTo(positionMs) }

    /**
     * The player instance is kept, so the next play(videoId, context) reuses it without adding its
     * listener again.
     */
    fun stop() {
        active = false
        playJob?.cancel()
        progressJob?.cancel()
        player?.stop()
        player?.clearMediaItems()
    }
}
