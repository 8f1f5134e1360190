/*
 * Builds one home-feed block: a gap, a tappable header, a smaller gap and a horizontal row of
 * action titles, with any item selection passed straight up through onMediaSelected.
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
internal fun LazyItemScope.ActionThrillerSection(
    onNavigateExploreWithFilter: (type: String, name: String) -> Unit,
    actionMovies: List<MediaItem>,
    onMediaSelected: (MediaItem) -> Unit
) {
    Spacer(modifier = Modifier.height(24.dp))
    SectionHeaderRow("💥 Action & Thriller Blockbusters") {
        // Passes "Action" as the filter type and repeats the header text as the name, so the two
        // strings must change together.
        onNavigateExploreWithFilter("Action", "💥 Action & Thriller Blockbusters")
    }
    Spacer(modifier = Modifier.height(12.dp))
    TrendingNowRow(items = actionMovies, onMediaSelected = onMediaSelected)
}
