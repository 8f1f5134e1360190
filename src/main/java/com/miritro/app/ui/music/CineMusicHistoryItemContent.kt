/*
 * Renders one row of a song history list: it looks up the song by index, highlights it when its id
 * matches the current song, and wires three tap targets. Tapping the row runs
 * CineMusicHistoryClickAction with the song and the shared history list. The add button runs
 * CineMusicHistoryItemAction. The dots button writes the song into the shared selectedSongForMenu
 * state, so whatever reads that state sees which song was picked.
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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
import com.miritro.app.player.MusicPlayerManager
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary

// Row content for one entry of the music history list.
internal class CineMusicHistoryItemContent(
    private val items: List<SongItem>,
    private val currentSong: SongItem?,
    private val context: Context,
    private val history: SnapshotStateList<SongItem>,
    private val selectedSongForMenu: MutableState<SongItem?>
) {
    /**
     * index must lie within items, because items[index] throws for any out-of-range value,
     * including on an empty list.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
            val song = items[index]
            // Matching is by id, not by instance, so a different SongItem object with the same id
            // still highlights; a null currentSong makes this false for every row.
            val isCurrentSong = currentSong?.id == song.id
            
            // Modifier order matters: clip comes before background and clickable, so both the tint
            // and the ripple stay inside the 14 dp rounded shape. The inner padding comes after
            // clickable, so the padded area is tappable too. The current-row color has alpha 0x22,
            // about 13 percent opacity, over the fixed dark fill used for other rows.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (isCurrentSong) Color(0x22E50914) else Color(0xFF131520))
                    .clickable(
                        onClick = CineMusicHistoryClickAction(context, song, history)
                    )
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The artwork shows the playing state only when this row is the current song and
                // the player reports that it is playing.
                MiritroArtworkImage(
                    artworkUrl = MusicPlayerManager.getResolvedArtworkUrl(song),
                    contentDescription = song.title,
                    modifier = Modifier.size(46.dp),
                    shape = RoundedCornerShape(10.dp),
                    isPlaying = isCurrentSong && MusicPlayerManager.isPlaying,
                    placeholderRes = MusicPlayerManager.getDefaultThumbnailRes(song)
                )
                
                Spacer(Modifier.width(12.dp))
                
                // weight(1f) gives the text column whatever width is left after the fixed 46 dp
                // artwork, 12 dp spacer and two 32 dp buttons. A long title or artist therefore
                // ellipsizes on one line instead of pushing the buttons out of the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = song.title,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        color = if (isCurrentSong) miritroRed else textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = song.artist,
                        fontSize = 11.sp,
                        color = textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                
                // This click action is built anew on every recomposition, unlike the dots handler
                // below.
                IconButton(
                    onClick = CineMusicHistoryItemAction(context, song),
                    modifier = Modifier.size(32.dp),
                    content = {
                        Icon(Icons.Default.Add, contentDescription = null, tint = textSecondary)
                    }
                )
                
                // Keyed on song, remember keeps the same handler object across recompositions and
                // builds a new one only when this row shows a different song.
                val onDotsClick = remember(song) {
                    SelectSongForMenuAction(song, selectedSongForMenu)
                }
                
                IconButton(
                    onClick = onDotsClick,
                    modifier = Modifier.size(32.dp),
                    content = {
                        Icon(Icons.Default.MoreVert, contentDescription = null, tint = textSecondary)
                    }
                )
            }
    }
}
