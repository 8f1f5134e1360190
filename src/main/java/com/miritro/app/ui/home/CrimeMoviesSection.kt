/*
 * Emits the crime movies section inside a lazy list item, with a header lambda that routes to
 * explore and a row fed the list and the selection callback.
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
internal fun LazyItemScope.CrimeMoviesSection(
    crimeMovies: List<MediaItem>,
    onMediaSelected: (MediaItem) -> Unit,
    onNavigateExploreWithFilter: (String, String) -> Unit
) {
    // The header and spacers are drawn even when crimeMovies is empty, because nothing here checks
    // the list.
    Spacer(Modifier.height(24.dp))
    SectionHeaderRow("🕵️ Crime & Mystery Thrillers") {
        onNavigateExploreWithFilter("Crime", "🕵️ Crime & Mystery Thrillers")
    }
    Spacer(Modifier.height(12.dp))
    TrendingNowRow(crimeMovies, onMediaSelected)
}
