/*
 * Turns ExoPlayer events for one shot into Compose state. Errors hide the sheet and set an error
 * label, buffering shows the sheet, and the first rendered frame sets the expanded flag. Changes
 * to playWhenReady and to isPlaying update the ready, preview and playing flags. When playback
 * ends, shareShot is called first, and then the listener mutes the player, passes the page counter
 * to ShotPageContent or restarts the video from zero.
 */
package com.miritro.app.ui.screens.shots

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.miritro.app.models.Shot

class VideoPlayerListener(
    private val expandedState: MutableState<Boolean>,
    private val shot: Shot?,
    private val isPreviewing: Boolean,
    private val player: ExoPlayer,
    private val sheetVisibleState: MutableState<Boolean>,
    private val context: Context,
    private val currentShot: Shot,
    private val sharedState: MutableState<Boolean>,
    private val mutedState: MutableState<Boolean>,
    private val playerLayerState: State<Boolean>,
    private val pageIndex: MutableIntState,
    private val overlayState: State<() -> Unit>,
    private val readyState: MutableState<Boolean>,
    private val previewVisibleState: MutableState<Boolean>,
    private val playingState: MutableState<Boolean>,
    private val errorLabelState: MutableState<String?>
) : Player.Listener {
    /**
     * Any playback error hides the sheet and sets a fixed Portuguese message as the error label.
     * Nothing here retries playback.
     */
    override fun onPlayerError(error: PlaybackException) {
        setMiniDramaSheetVisible(sheetVisibleState, false)
        setSelectedLabel(errorLabelState, "Não foi possível reproduzir este vídeo.")
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // 2 = buffering, 4 = ended
        setMiniDramaSheetVisible(sheetVisibleState, playbackState == 2)
        // On the ended state there are three paths: a non-null shot mutes, preview mode loops from
        // zero, and otherwise the page counter decides.
        if (playbackState == 4) {
            shareShot(context, currentShot, sharedState)
            if (shot != null) {
                setMuted(mutedState, true)
            } else if (!isPreviewing) {
                // When the player layer is not visible, the video loops from the start and the
                // counter is left unchanged.
                val visible = isShotVisible(playerLayerState)
                if (visible) {
                    // ShotPageContent receives the current counter plus one. The check below reads
                    // the counter again after this call.
                    ShotPageContent(pageIndex, getCurrentPageIndex(pageIndex) + 1)
                    // A counter of 2 or more invokes the overlay action from overlayState instead
                    // of looping. Below 2, the video replays from zero.
                    if (getCurrentPageIndex(pageIndex) >= 2) {
                        getShotOverlay(overlayState).invoke()
                    } else {
                        player.seekTo(0L)
                        player.play()
                    }
                } else {
                    player.seekTo(0L)
                    player.play()
                }
            } else {
                player.seekTo(0L)
                player.play()
            }
        }
    }

    /**
     * The expanded flag is set once the first frame is drawn. Nothing in this listener resets it.
     */
    override fun onRenderedFirstFrame() {
        setExpandedState(expandedState, true)
    }

    /**
     * ready always follows playWhenReady. The preview flag is only cleared here, never set back to
     * visible.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        setFlag(readyState, playWhenReady)
        if (playWhenReady) {
            setPreviewVisible(previewVisibleState, false)
        }
    }

    /**
     * playing follows isPlaying, which is false while the player is buffering or paused, even when
     * playWhenReady is true.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        setPlayingState(playingState, isPlaying)
    }
}
