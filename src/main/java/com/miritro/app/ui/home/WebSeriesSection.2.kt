/*
 * Lays out the Web Series block of a home lazy list: a 26dp gap, a header, a 12dp gap, then a row
 * of webSeries. Being a LazyItemScope extension, it can only be called inside a lazy list item.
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
    onNavigateExploreWithFilter: (String, String) -> Unit,
    onMediaSelected: (MediaItem) -> Unit
) {
    Spacer(modifier = Modifier.height(26.dp))
    SectionHeaderRow(
        title = "📺 Web Series & Originals",
        onViewAllClick = {
            onNavigateExploreWithFilter("Web Series", "Web Series & Originals")
        }
    )
    Spacer(modifier = Modifier.height(12.dp))
    TrendingNowRow(webSeries, onMediaSelected)
}
