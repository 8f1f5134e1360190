/*
 * Renders the anime section of the home screen: a 24dp gap, a header, a 12dp gap, then a
 * horizontal row of animeMovies where a tapped item is passed to onMediaSelected. The header's
 * view-all action requests the explore screen filtered by "Animation". The instance is invoked as
 * a function with a LazyItemScope receiver.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.MediaItem

class AnimeMoviesItem(private val onNavigateExploreWithFilter: (String, String) -> Unit, private val animeMovies: List<MediaItem>, private val onMediaSelected: (MediaItem) -> Unit) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(24.dp))
        SectionHeaderRow(
            title = "\uD83C\uDF8C Popular Anime & Global Animation",
            onViewAllClick = {
                onNavigateExploreWithFilter("Animation", "\uD83C\uDF8C Popular Anime & Global Animation")
            }
        )
        Spacer(Modifier.height(12.dp))
        TrendingNowRow(items = animeMovies, onMediaSelected = onMediaSelected)
    }
}
