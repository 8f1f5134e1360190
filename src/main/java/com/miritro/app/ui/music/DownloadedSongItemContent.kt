/*
 * Draws one row of a downloaded-songs list for the item at a given index, building it from the
 * DownloadedSong at that position. MusicDownloadManager turns the entry into a SongItem and a
 * readable size string. The row counts as active when its id matches the current song, which
 * changes the background and title colour, and the equalizer icon and playing artwork appear only
 * while playback is also on. Three actions are attached: a whole-row click built from the shared
 * downloads list, a delete action, and an options button that writes the song into
 * selectedSongForMenu for the caller to read.
 */
package com.miritro.app.ui.music

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.DownloadedSong
import com.miritro.app.player.MusicDownloadManager
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary

/** Row content for one entry of the offline downloads list. */
internal class DownloadedSongItemContent(
    private val items: List<DownloadedSong>,
    private val currentSong: SongItem?,
    private val downloads: SnapshotStateList<DownloadedSong>,
    private val context: Context,
    private val isPlaying: Boolean,
    private val selectedSongForMenu: MutableState<SongItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index is outside items, so the caller must pass the
        // same list and its item count.
        val download: DownloadedSong = items.get(index)
        // Both the row click and the options menu use this SongItem, while the text, artwork and
        // delete use the raw download.
        val song: SongItem = MusicDownloadManager.toSongItem(download)
        // With no current song the left side is null, so the row is active only if download.id is
        // also null.
        var isActive: Boolean = currentSong?.id == download.id
        val size: String = MusicDownloadManager.formatStorageSize(download.fileSizeBytes)
        // Order matters: the outer 4.dp vertical padding is a gap outside the shape, and clip
        // comes before background and clickable so the fill and the touch feedback keep the 14.dp
        // rounded corners.
        var rowModifier: Modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(
                color = if (isActive) Color(585435412) else Color(4279440672L)
            )
            .clickable(
                onClick = songClickAction(downloads, context, song)
            )
        Row(
            modifier = rowModifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An active but paused song falls to the else branch and shows the same check icon as
            // any other entry.
            if (isActive && isPlaying) {
                Icon(
                    imageVector = Icons.Default.GraphicEq,
                    contentDescription = "Playing",
                    modifier = androidx.compose.ui.Modifier.size(18.dp),
                    tint = miritroRed
                )
            } else {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = "Offline ready",
                    modifier = androidx.compose.ui.Modifier.size(18.dp),
                    tint = Color(4278248959L)
                )
            }
            Spacer(modifier = androidx.compose.ui.Modifier.width(10.dp))
            MiritroArtworkImage(
                artworkUrl = download.artworkUrl,
                contentDescription = download.title,
                modifier = androidx.compose.ui.Modifier.size(46.dp),
                shape = RoundedCornerShape(10.dp),
                isPlaying = isActive && isPlaying,
                placeholderRes = com.miritro.app.R.drawable.miritro_music_art
            )
            Spacer(modifier = androidx.compose.ui.Modifier.width(12.dp))
            Column(
                modifier = Modifier.weight(1.0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = download.title,
                    color = if (isActive) miritroRed else textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = androidx.compose.ui.Modifier.height(2.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val artist: String = download.artist
                    Text(
                        text = artist,
                        modifier = Modifier.weight(1.0f, false),
                        color = textSecondary,
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Spacer(modifier = androidx.compose.ui.Modifier.width(6.dp))
                    Text(
                        text = "• $size",
                        color = Color(4278248959L),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            IconButton(
                onClick = deleteSongAction(context, download),
                modifier = androidx.compose.ui.Modifier.size(32.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = "Remove",
                    tint = Color(4291687578L),
                    modifier = androidx.compose.ui.Modifier.size(16.dp)
                )
            }
            // remember keyed on song keeps one lambda across recompositions and builds a new one
            // only when the song key is not equal to the previous one.
            val openSongMenu: Function0<Unit> = androidx.compose.runtime.remember(song) {
                { selectedSongForMenu.value = song }
            }
            IconButton(
                onClick = openSongMenu,
                modifier = androidx.compose.ui.Modifier.size(32.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = "Options",
                    tint = textSecondary,
                    modifier = androidx.compose.ui.Modifier.size(16.dp)
                )
            }
        }
    }
}
