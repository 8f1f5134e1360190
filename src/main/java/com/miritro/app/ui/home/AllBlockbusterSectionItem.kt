/*
 * Builds one home-list section for popular movies: a 24 dp gap, a header whose view-all action
 * opens explore filtered to "Movies" under the header's own title, a 12 dp gap, then
 * TrendingNowRow over popularMovies. Item taps are passed straight to onMediaSelected.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.miritro.app.data.model.MediaItem

private class AllBlockbusterSectionItem(
    private val onNavigateExploreWithFilter: (String, String) -> Unit,
    private val popularMovies: List<MediaItem>,
    private val onMediaSelected: (MediaItem) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(24.dp))
        // Keyed on the navigation callback, so the same lambda is reused across recompositions
        // until that callback changes.
        val onClick = remember(onNavigateExploreWithFilter) {
            { onNavigateExploreWithFilter("Movies", "🎬 All Blockbuster Movies") }
        }
        SectionHeaderRow(title = "🎬 All Blockbuster Movies", onViewAllClick = onClick)
        Spacer(modifier = Modifier.height(12.dp))
        TrendingNowRow(items = popularMovies, onMediaSelected = onMediaSelected)
    }
}
