/*
 * Builds one home section inside a lazy list item: a 24dp gap, a header, a 12dp gap, then the
 * action series passed to TrendingNowRow with the selection callback.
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
internal fun LazyItemScope.ActionSeriesSection(
    actionSeries: List<MediaItem>,
    onMediaSelected: (MediaItem) -> Unit,
    onNavigateExploreWithFilter: (String, String) -> Unit
) {
    Spacer(Modifier.height(24.dp))
    SectionHeaderRow("⚡ Action & Espionage Series") {
        // The title argument repeats the header literal, so keep the two strings in sync.
        onNavigateExploreWithFilter("Action", "⚡ Action & Espionage Series")
    }
    Spacer(Modifier.height(12.dp))
    TrendingNowRow(actionSeries, onMediaSelected)
}
