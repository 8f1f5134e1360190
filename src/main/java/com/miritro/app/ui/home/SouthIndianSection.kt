/*
 * Builds the South Indian block in the home feed: a gap, a tappable header, a smaller gap and a
 * horizontal row of those titles, with any item selection passed straight up through
 * onMediaSelected.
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
internal fun LazyItemScope.SouthIndianSection(
    onNavigateExploreWithFilter: (type: String, name: String) -> Unit,
    southCinemaMovies: List<MediaItem>,
    onMediaSelected: (MediaItem) -> Unit
) {
    Spacer(modifier = Modifier.height(24.dp))
    SectionHeaderRow("⚡ South Indian Blockbusters") {
        // Passes "South Indian" as the filter type and repeats the header text as the name, so
        // both strings must change together.
        onNavigateExploreWithFilter("South Indian", "⚡ South Indian Blockbusters")
    }
    Spacer(modifier = Modifier.height(12.dp))
    TrendingNowRow(items = southCinemaMovies, onMediaSelected = onMediaSelected)
}
