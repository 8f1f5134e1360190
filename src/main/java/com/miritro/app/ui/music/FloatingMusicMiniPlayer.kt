/*
 * Shows a compact now-playing bar for the song held by MusicPlayerManager, with a spinning record
 * angle, a progress fraction and a tap target. Each composition reads the manager's song, play
 * state, position and duration, derives progress, and hands everything to MiniPlayerContent. A
 * local flag, shared with MiniPlayerContent, decides whether the track sheet for
 * DynamicAlbumManager's current album is shown. Picking a track there starts playback with that
 * album's track list.
 */
package com.miritro.app.ui.music

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.miritro.app.player.DynamicAlbumManager
import com.miritro.app.player.MusicPlayerManager

@Composable
fun FloatingMusicMiniPlayer(
    modifier: Modifier = Modifier
) {
    // With no current song nothing is drawn, and the remembered state below starts fresh when a
    // song appears again.
    val song = MusicPlayerManager.currentSong ?: return
    val isPlaying = MusicPlayerManager.isPlaying
    val currentPosition = MusicPlayerManager.currentPositionMs
    val duration = MusicPlayerManager.durationMs
    val context = LocalContext.current

    val showAlbumSheet = remember { mutableStateOf(false) }
    // Position 30000 and duration 120000 give 0.25, and a position past the duration clamps to 1.
    // A duration of zero or less gives 0, so the division never yields NaN or infinity.
    val progress = if (duration > 0) (currentPosition.toFloat() / duration).coerceIn(0f, 1f) else 0f

    // Vinyl spins one full turn every 10 seconds.
    // The rotation loops endlessly and does not stop when playback is paused.
    val rotationTransition = rememberInfiniteTransition(label = "MiniVinylRotation")
    // The angle is read here in the composable body, so this scope recomposes on every animation
    // frame.
    val spinAngle by rotationTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(10000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "MiniVinylAngle"
    )

    AnimatedVisibility(
        visible = true,
        modifier = modifier,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
    ) {
        // The clip comes before clickable, so the press ripple stays inside the rounded corners.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 6.dp)
                .clip(RoundedCornerShape(20.dp))
                .border(
                    width = 1.2.dp,
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color(0x99E50914),
                            Color(0x5500E5FF),
                            Color(0x22FFFFFF)
                        )
                    ),
                    shape = RoundedCornerShape(20.dp)
                )
                .clickable { 
                    // A tap anywhere on the bar only raises this manager flag and does nothing
                    // else here.
                    MusicPlayerManager.isPlayerVisible = true
                },
            shape = RoundedCornerShape(20.dp),
            color = Color(0xF2121420), // Dark translucent surface tint
            shadowElevation = 16.dp
        ) {
            // The MutableState object itself is passed, not its value, so MiniPlayerContent can
            // open the sheet by setting it.
            MiniPlayerContent(
                song = song, 
                context = context, 
                isPlaying = isPlaying, 
                spinAngle = spinAngle, 
                showAlbumSheet = showAlbumSheet, 
                progress = progress
            )
        }

        // The sheet needs a current dynamic album, and when that is null nothing appears.
        if (showAlbumSheet.value) {
            val dynAlbum = DynamicAlbumManager.currentAlbum
            if (dynAlbum != null) {
                AlbumTracksSheet(
                    album = dynAlbum,
                    onDismiss = { showAlbumSheet.value = false },
                    onTrackClick = { track ->
                        MusicPlayerManager.playSong(context, track, dynAlbum.tracks)
                    }
                )
            }
        }
    }
}
