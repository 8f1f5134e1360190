/*
 * Adds the comedy section to a lazy list item: a header with spacing above and below it, then the
 * comedy movies handed to TrendingNowRow along with the selection callback.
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
internal fun LazyItemScope.ComedyMoviesSection(
    comedyMovies: List<MediaItem>,
    onMediaSelected: (MediaItem) -> Unit,
    onNavigateExploreWithFilter: (String, String) -> Unit
) {
    Spacer(Modifier.height(24.dp))
    SectionHeaderRow("😂 Comedy & Family Entertainers") {
        // Opens explore filtered by the "Comedy" key and titled with the same text as the header.
        onNavigateExploreWithFilter("Comedy", "😂 Comedy & Family Entertainers")
    }
    Spacer(Modifier.height(12.dp))
    TrendingNowRow(comedyMovies, onMediaSelected)
}
