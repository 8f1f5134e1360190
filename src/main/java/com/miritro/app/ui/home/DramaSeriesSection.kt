/*
 * Builds the home screen's drama section as a lazy-list extension: one spaced block with a header
 * row and a row of the given series. The header's view-all action sends "Drama" and the section
 * title to onNavigateExploreWithFilter, and taps on a series go to onMediaSelected.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.MediaItem

class DramaSeriesSection(
    private val dramaSeries: List<MediaItem>,
    private val onNavigateExploreWithFilter: (String, String) -> Unit,
    private val onMediaSelected: (MediaItem) -> Unit
) {
    // Adds the whole drama section to the list as one item
    operator fun LazyListScope.invoke() {
        item {
            Spacer(Modifier.height(24.dp))
            // Keying remember on the callback keeps one click lambda across recompositions, so
            // SectionHeaderRow gets a stable argument, and a new callback instance rebuilds it.
            val onViewAllClick = remember(onNavigateExploreWithFilter) {
                { onNavigateExploreWithFilter("Drama", "👑 Binge-Worthy Drama & OTT Exclusives") }
            }
            SectionHeaderRow(
                "👑 Binge-Worthy Drama & OTT Exclusives",
                onViewAllClick
            )
            Spacer(Modifier.height(12.dp))
            TrendingNowRow(dramaSeries, onMediaSelected)
        }
    }
}
