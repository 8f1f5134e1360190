/*
 * Renders the "Newly Released" section: a 26dp top gap, a header, a 12dp gap, then a ranked row
 * built by Top10RankedRow instead of the TrendingNowRow used by most sections. View-all opens
 * explore with "Newly Released" as both filter and label. It needs a LazyItemScope receiver.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.MediaItem

class Top10ReleasesItem(private val onNavigateExploreWithFilter: (String, String) -> Unit, private val top10Releases2026: List<MediaItem>, private val onMediaSelected: (MediaItem) -> Unit) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(26.dp))
        SectionHeaderRow(
            title = "🔥 Newly Released",
            onViewAllClick = {
                onNavigateExploreWithFilter("Newly Released", "Newly Released")
            }
        )
        Spacer(Modifier.height(12.dp))
        // The whole top10Releases2026 list is passed untrimmed; this row's parameter is named list
        // rather than items.
        Top10RankedRow(list = top10Releases2026, onMediaSelected = onMediaSelected)
    }
}
