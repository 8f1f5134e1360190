/*
 * Renders the top albums section of the home feed as a lazy-list item. A header row has a link
 * that opens the all-albums sheet by setting shared state. Below it, a horizontal row of album
 * cards is read from the feed state, and tapping a card passes that album to the open callback.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.AlbumItem
import com.miritro.app.data.model.MusicFeed
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary

/**
 * Home feed item showing the Top & Trending Albums header and its horizontal album row.
 */
class TopAlbumsItem(
    private val onOpenAlbum: (AlbumItem) -> Unit,
    private val showAllAlbumsSheet: MutableState<Boolean>,
    private val feed: MutableState<MusicFeed>
) {
    /** Top & Trending Albums section. */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // SpaceBetween pushes the title to the left edge and the link to the right.
                Text("📀 TOP & TRENDING ALBUMS", color = TextPrimary,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
                // Only sets the flag to true; nothing here sets it back to false.
                Text("All Albums",
                    color = MiritroRed, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { showAllAlbumsSheet.value = true })
            }
            Spacer(Modifier.height(10.dp))
            // Reads feed.value during composition, so replacing the feed state redraws the row
            // with the new album list.
            androidx.compose.foundation.lazy.LazyRow(
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Each card's click captures its own album, so the callback receives the album
                // that was tapped.
                items(feed.value.topAlbums) { album ->
                    AlbumCard(album, onClick = { onOpenAlbum(album) })
                }
            }
            // Bottom gap separates this section from the next feed item.
            Spacer(Modifier.height(20.dp))
        }
    }
}
