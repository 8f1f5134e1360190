/*
 * Draws the compact now-playing bar entirely from values its caller passes in: the song, the play
 * state, a rotation angle, a 0 to 1 progress fraction and a shared sheet flag. It keeps no state
 * of its own. The caller animates spinAngle and computes progress, and this composable only reads
 * them. The play, next and close buttons call MusicPlayerManager directly. The queue button only
 * flips showAlbumSheet, so the caller decides what to open.
 */
package com.miritro.app.ui.music

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.MusicPlayerManager
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary

/** The mini-player's card: spinning vinyl, title, controls and the progress line. */
@Composable
fun MiniPlayerContent(
    song: SongItem,
    context: Context,
    isPlaying: Boolean,
    spinAngle: Float,
    showAlbumSheet: MutableState<Boolean>,
    progress: Float
) {
    Column {
        Row(
            Modifier.fillMaxWidth().padding(start = 10.dp, end = 4.dp, top = 8.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The artwork is a circle rotated by spinAngle only while playing. When paused it
            // shows at 0 degrees instead of holding its last angle. The URL and the placeholder
            // resource both come from MusicPlayerManager.
            MiritroArtworkImage(
                artworkUrl = MusicPlayerManager.getResolvedArtworkUrl(song),
                contentDescription = song.title,
                modifier = Modifier.size(44.dp).rotate(if (isPlaying) spinAngle else 0f),
                shape = CircleShape,
                placeholderRes = MusicPlayerManager.getDefaultThumbnailRes(song),
                showBadge = false
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column whatever width the fixed-size artwork and buttons
            // leave. The one-line limit with ellipsis stops a long title from pushing the buttons
            // off the row.
            Column(Modifier.weight(1f)) {
                Text(song.title, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(song.artist, color = textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Only sets the flag. The caller must reset showAlbumSheet to false when its sheet
            // closes, because setting true while it is already true changes nothing and the button
            // would then do nothing visible.
            IconButton(onClick = { showAlbumSheet.value = true }) {
                Icon(Icons.AutoMirrored.Filled.QueueMusic, contentDescription = "Album Tracks", tint = Color.White)
            }
            // The icon and its description follow the isPlaying parameter, not the toggle itself.
            // They change only when the caller recomposes with the new play state.
            IconButton(onClick = { MusicPlayerManager.togglePlayPause() }) {
                Icon(
                    if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (isPlaying) "Pause" else "Play",
                    tint = Color.White
                )
            }
            // playNext and stop both take the Context the caller passed in, not one looked up
            // here.
            IconButton(onClick = { MusicPlayerManager.playNext(context) }) {
                Icon(Icons.Default.SkipNext, contentDescription = "Next", tint = Color.White)
            }
            IconButton(onClick = { MusicPlayerManager.stop(context) }) {
                Icon(Icons.Default.Close, contentDescription = "Close Player", tint = textSecondary)
            }
        }
        // The lambda form reads progress when the indicator draws. For example, 0.25 fills a
        // quarter of the 2 dp line, and the faint track shows the rest.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth().height(2.dp),
            color = miritroRed,
            trackColor = Color(0x22FFFFFF)
        )
    }
}
