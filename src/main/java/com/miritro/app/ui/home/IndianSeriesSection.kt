/*
 * Adds the Indian series section to a lazy list item: a header that opens explore, framed by 24dp
 * and 12dp spacers, then indianSeries shown through TrendingNowRow.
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
internal fun LazyItemScope.IndianSeriesSection(
    indianSeries: List<MediaItem>,
    onMediaSelected: (MediaItem) -> Unit,
    onNavigateExploreWithFilter: (String, String) -> Unit
) {
    Spacer(Modifier.height(24.dp))
    SectionHeaderRow("🇮🇳 Trending Indian OTT Series") {
        // The filter key is "Bollywood", not a word from the header title, so explore filters by
        // that key.
        onNavigateExploreWithFilter("Bollywood", "🇮🇳 Trending Indian OTT Series")
    }
    Spacer(Modifier.height(12.dp))
    TrendingNowRow(indianSeries, onMediaSelected)
}
