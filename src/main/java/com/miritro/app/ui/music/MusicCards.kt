/*
 * Provides the reusable album and song cards of the music screens, plus small factories that turn
 * a tap into a MusicPlayerManager or MusicDownloadManager call. The composables take their data
 * and click callbacks from the caller. Only the song cards also query MusicPlayerManager, for
 * resolved artwork and default thumbnails, and SongRowItem also reads the current song to
 * highlight itself. Each factory captures its arguments and returns a lambda, so the player or
 * download call happens when the tap runs, not when the row is built.
 */
package com.miritro.app.ui.music

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.AlbumItem
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.DownloadedSong
import com.miritro.app.player.MusicDownloadManager
import com.miritro.app.player.MusicPlayerManager
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary

/** Album cover with title and artist, for the album rows and the all-albums grid. */
@Composable
fun AlbumCard(album: AlbumItem, onClick: () -> Unit) {
    // The column is fixed at the 120 dp cover width, so titles ellipsize at the cover's edge and
    // every card in a row or grid lines up.
    Column(Modifier.width(120.dp).clickable(onClick = onClick)) {
        // Albums use album.artworkUrl as stored and pass no placeholder resource, unlike the song
        // cards.
        MiritroArtworkImage(
            artworkUrl = album.artworkUrl,
            contentDescription = album.title,
            modifier = Modifier.size(120.dp),
            shape = RoundedCornerShape(12.dp)
        )
        Spacer(Modifier.height(6.dp))
        Text(album.title, color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(album.artist, color = textSecondary, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** One album in a list of search results. */
@Composable
fun AlbumRowItem(album: AlbumItem, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MiritroArtworkImage(album.artworkUrl, album.title, Modifier.size(52.dp), RoundedCornerShape(10.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(album.title, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Joins artist, year and track count with bullets. For example, a 2020 album with 12
            // tracks reads "Artist • 2020 • 12 songs". No ellipsis is set, so a long line is
            // clipped at the edge.
            Text("${album.artist} • ${album.year} • ${album.trackCount} songs", color = textSecondary, fontSize = 11.sp, maxLines = 1)
        }
    }
}

/** One song in a list: artwork, title, artist and an options button. */
@Composable
fun SongRowItem(song: SongItem, onPlay: () -> Unit, onMenu: () -> Unit) {
    // The match is by id rather than by object, so another SongItem instance of the same track
    // still counts as current.
    val isCurrent = MusicPlayerManager.currentSong?.id == song.id
    // clip comes before clickable, so the press ripple is cut to the 12 dp rounded shape.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onPlay).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // isPlaying is passed as true only when this row is the current song and the player is
        // playing. A paused current song gets false.
        MiritroArtworkImage(
            artworkUrl = MusicPlayerManager.getResolvedArtworkUrl(song),
            contentDescription = song.title,
            modifier = Modifier.size(46.dp),
            shape = RoundedCornerShape(10.dp),
            isPlaying = isCurrent && MusicPlayerManager.isPlaying,
            placeholderRes = MusicPlayerManager.getDefaultThumbnailRes(song)
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // Only the current song's title turns miritroRed. All other rows use textPrimary.
            Text(song.title, color = if (isCurrent) miritroRed else textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(song.artist, color = textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The duration is shown exactly as the model's string. No formatting happens here.
        Text(song.duration, color = textSecondary, fontSize = 11.sp)
        // The options button handles its own tap, so opening the menu goes to onMenu, while a tap
        // on the rest of the row goes to onPlay.
        IconButton(onClick = onMenu, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Default.MoreVert, contentDescription = "Options", tint = textSecondary)
        }
    }
}

/** The large card of a search's top match. */
@Composable
fun TopMatchCard(song: SongItem, onPlay: () -> Unit, onMenu: () -> Unit) {
    // Modifiers run clip, then background, then clickable, then padding. The dark fill and the
    // ripple therefore follow the 16 dp corners, and the 12 dp padding lies inside the tappable
    // area.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color(0xFF181A26))
            .clickable(onClick = onPlay).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No placeholderRes is passed here, unlike SongRowItem and ContinueListeningCard.
        MiritroArtworkImage(MusicPlayerManager.getResolvedArtworkUrl(song), song.title, Modifier.size(72.dp), RoundedCornerShape(12.dp))
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // The larger top-match title may wrap to two lines before it ellipsizes. The artist
            // stays on one line.
            Text(song.title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(song.artist, color = textSecondary, fontSize = 12.sp, maxLines = 1)
        }
        // A decorative play glyph with no description. Playback comes from the row's own click,
        // not from this icon.
        Icon(Icons.Default.PlayArrow, contentDescription = null, tint = miritroRed, modifier = Modifier.size(28.dp))
        IconButton(onClick = onMenu, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Default.MoreVert, contentDescription = "Options", tint = textSecondary)
        }
    }
}

/** A recently played song in the Continue Listening row. */
@Composable
fun ContinueListeningCard(song: SongItem, onClick: () -> Unit) {
    // Fixed at 110 dp to match the square artwork, so every card in the horizontal row has the
    // same width.
    Column(Modifier.width(110.dp).clickable(onClick = onClick)) {
        MiritroArtworkImage(
            artworkUrl = MusicPlayerManager.getResolvedArtworkUrl(song),
            contentDescription = song.title,
            modifier = Modifier.size(110.dp),
            shape = RoundedCornerShape(12.dp),
            placeholderRes = MusicPlayerManager.getDefaultThumbnailRes(song)
        )
        Spacer(Modifier.height(6.dp))
        Text(song.title, color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(song.artist, color = textSecondary, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Tap on a history row: plays the song with the history as its queue. */
internal fun CineMusicHistoryClickAction(context: Context, song: SongItem, history: SnapshotStateList<SongItem>): () -> Unit =
    { MusicPlayerManager.playSong(context, song, history.toList()) }

/** The history row's add button: adds the song to the playlist. */
internal fun CineMusicHistoryItemAction(context: Context, song: SongItem): () -> Unit =
    { MusicPlayerManager.addToPlaylist(context, song) }

/** Tap on a downloaded song: plays it offline with the other downloads as its queue. */
internal fun songClickAction(downloads: SnapshotStateList<DownloadedSong>, context: Context, song: SongItem): () -> Unit =
    { MusicPlayerManager.playSong(context, song, downloads.map { MusicDownloadManager.toSongItem(it) }) }

/** The downloaded song's remove button. */
internal fun deleteSongAction(context: Context, download: DownloadedSong): () -> Unit =
    { MusicDownloadManager.deleteDownload(context, download.id) }
