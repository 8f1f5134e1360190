/*
 * Lays out the Blockbuster Movies block of a home lazy list: a 26dp gap, a header with a view-all
 * action, a 12dp gap, then a row of popularMovies. As a LazyItemScope extension, it can only be
 * called inside a lazy list item.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.MediaItem

@Composable
internal fun LazyItemScope.BlockbusterMoviesSection(
    popularMovies: List<MediaItem>,
    onNavigateExploreWithFilter: (String, String) -> Unit,
    onMediaSelected: (MediaItem) -> Unit
) {
    Spacer(modifier = Modifier.height(26.dp))
    SectionHeaderRow(
        title = "🎬 Blockbuster Movies",
        onViewAllClick = {
            onNavigateExploreWithFilter("Movies", "Blockbuster Movies")
        }
    )
    Spacer(modifier = Modifier.height(12.dp))
    // Taps in the row reach onMediaSelected directly, with no extra handling here.
    TrendingNowRow(popularMovies, onMediaSelected)
}
