/*
 * Shows an options dialog for whichever song the shared selectedSongForMenu state holds, and shows
 * nothing while it is null. A row's options button sets the state. Every exit (outside dismiss,
 * Cancel, or any action) clears it, which removes the dialog on the next composition.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.MusicDownloadManager
import com.miritro.app.player.MusicPlayerManager
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary

/** The options of the song held in selectedSongForMenu (set by a row's options button). */
@Composable
fun SongOptionsMenu(selectedSongForMenu: MutableState<SongItem?>) {
    val song = selectedSongForMenu.value ?: return
    val context = LocalContext.current
    // One close lambda is shared by dismiss, Cancel and every action row, so all exits clear the
    // same state.
    val close = { selectedSongForMenu.value = null }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(song.title, color = textPrimary, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                // Each entry pairs a label with its action. A tap runs the action first and then
                // closes. The Like or Unlike label is chosen from isSongLiked when the dialog
                // composes.
                listOf(
                    "Play Now" to { MusicPlayerManager.playSong(context, song) },
                    (if (MusicPlayerManager.isSongLiked(song.id)) "Unlike" else "Like") to { MusicPlayerManager.toggleLike(song, context) },
                    "Add to Playlist" to { MusicPlayerManager.addToPlaylist(context, song) },
                    "Download" to { MusicDownloadManager.downloadSong(context, song) }
                ).forEach { (label, action) ->
                    Text(
                        label, color = textPrimary,
                        modifier = Modifier.fillMaxWidth().clickable { action(); close() }.padding(vertical = 10.dp)
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = close) { Text("Cancel", color = textSecondary) } }
    )
}
