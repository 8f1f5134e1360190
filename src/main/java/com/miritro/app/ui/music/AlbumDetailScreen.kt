/*
 * Shows an album page: a header with the cover, title, a meta line and Play All / Shuffle buttons,
 * then one row per track and a trailing spacer. It starts from the given album. If that album has
 * no tracks, it fetches full details once per album id and swaps them in. Every play action hands
 * the current track list to MusicPlayerManager, so the queue is the whole album. The caller owns
 * selectedSongForMenu, which a row's menu action sets.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.AlbumItem
import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository
import com.miritro.app.player.MusicPlayerManager
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary

/** An album's page: its cover, Play All / Shuffle, and its tracks (fetched when not given). */
@Composable
fun AlbumDetailScreen(album: AlbumItem, selectedSongForMenu: MutableState<SongItem?>, onBack: () -> Unit) {
    val context = LocalContext.current
    // Keyed on album.id, so a different album starts from its own data instead of keeping the
    // previous album's details.
    val details = remember(album.id) { mutableStateOf(album) }
    LaunchedEffect(album.id) {
        // Fetches only when tracks are missing. A null result keeps the original album, which then
        // shows zero songs and disables both play buttons.
        if (album.tracks.isEmpty()) MusicRepository.getAlbumDetails(album.id)?.let { details.value = it }
    }
    // Read on each recomposition, so the buttons and rows switch to the fetched tracks once they
    // arrive.
    val tracks = details.value.tracks
    LazyColumn(Modifier.fillMaxSize().background(Color(0xFF0A0B12)).padding(horizontal = 16.dp)) {
        item {
            IconButton(onClick = onBack, content = ComposableSingletonsAlbumDetailScreen.backIcon)
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // Cover, title, artist and year come from the passed album; only the song count
                // reflects the fetched details.
                MiritroArtworkImage(album.artworkUrl, album.title, Modifier.size(180.dp), RoundedCornerShape(16.dp))
                Spacer(Modifier.height(12.dp))
                Text(album.title, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                // For example, an album with 12 fetched tracks shows "artist • year • 12 songs".
                Text("${album.artist} • ${album.year} • ${tracks.size} songs", color = textSecondary, fontSize = 12.sp)
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(
                        onClick = { tracks.firstOrNull()?.let { MusicPlayerManager.playSong(context, it, tracks) } },
                        colors = ButtonDefaults.buttonColors(containerColor = MiritroRed),
                        content = ComposableSingletonsAlbumDetailScreen.playAllButtonContent
                    )
                    OutlinedButton(
                        onClick = {
                            if (tracks.isNotEmpty()) {
                                // toggleShuffle flips the mode, so the check makes this button
                                // only ever turn shuffle on, never off.
                                if (!MusicPlayerManager.isShuffle) MusicPlayerManager.toggleShuffle()
                                // Starts a random track, still with the full album as the queue.
                                MusicPlayerManager.playSong(context, tracks.random(), tracks)
                            }
                        },
                        content = ComposableSingletonsAlbumDetailScreen.shuffleButtonContent
                    )
                }
                Spacer(Modifier.height(12.dp))
            }
        }
        // One row per track. Tapping a row plays that song within the album queue, and its menu
        // action stores the song in selectedSongForMenu.
        items(tracks) { song ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    SongRowItem(song, onPlay = { MusicPlayerManager.playSong(context, song, tracks) }, onMenu = SelectSongForMenuAction(song, selectedSongForMenu))
                }
            }
        }
        // Ends the list with 100 dp of blank space below the last track.
        item { Spacer(Modifier.height(100.dp)) }
    }
}
