/*
 * Lays out the Tollywood block of a home lazy list: a 26dp gap, a header, a 12dp gap, then a row
 * of trendingTollywood. As a LazyItemScope extension, it only runs inside a lazy list item's
 * content.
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
internal fun LazyItemScope.TollywoodSection(
    trendingTollywood: List<MediaItem>,
    onNavigateExploreWithFilter: (String, String) -> Unit,
    onMediaSelected: (MediaItem) -> Unit
) {
    Spacer(modifier = Modifier.height(26.dp))
    SectionHeaderRow(
        title = "⚡ Tollywood (South Hindi Dubbed)",
        onViewAllClick = {
            onNavigateExploreWithFilter("Tollywood", "Tollywood (South Hindi Dubbed)")
        }
    )
    Spacer(modifier = Modifier.height(12.dp))
    TrendingNowRow(trendingTollywood, onMediaSelected)
}
