/*
 * Emits the crime series section in a lazy list item: a spaced header, then crimeSeries passed
 * with the selection callback to TrendingNowRow.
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
internal fun LazyItemScope.CrimeSeriesSection(
    crimeSeries: List<MediaItem>,
    onMediaSelected: (MediaItem) -> Unit,
    onNavigateExploreWithFilter: (String, String) -> Unit
) {
    Spacer(Modifier.height(24.dp))
    SectionHeaderRow("🕵️ Crime & Mystery Series") {
        // Reuses the "Crime" key that the crime movies section also sends, so explore gets the
        // same filter key and only the title differs.
        onNavigateExploreWithFilter("Crime", "🕵️ Crime & Mystery Series")
    }
    Spacer(Modifier.height(12.dp))
    TrendingNowRow(crimeSeries, onMediaSelected)
}
