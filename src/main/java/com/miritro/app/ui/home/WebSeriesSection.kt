/*
 * Emits the web series section in a lazy list item: spacers, a header that opens explore, then
 * webSeries shown through TrendingNowRow.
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
internal fun LazyItemScope.WebSeriesSection(
    webSeries: List<MediaItem>,
    onMediaSelected: (MediaItem) -> Unit,
    onNavigateExploreWithFilter: (String, String) -> Unit
) {
    Spacer(Modifier.height(24.dp))
    SectionHeaderRow("📺 All Web Series") {
        // The filter key "Web Series" and the header title go to explore as two separate
        // arguments, and the title is copied from the header literal.
        onNavigateExploreWithFilter("Web Series", "📺 All Web Series")
    }
    Spacer(Modifier.height(12.dp))
    TrendingNowRow(webSeries, onMediaSelected)
}
