/*
 * Lays out the Punjabi block of a home lazy list: a 26dp gap, a header, a 12dp gap, then a row of
 * trendingPunjabi. Being a LazyItemScope extension, it can only be called inside a lazy list item.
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
internal fun LazyItemScope.PunjabiSection(
    trendingPunjabi: List<MediaItem>,
    onNavigateExploreWithFilter: (String, String) -> Unit,
    onMediaSelected: (MediaItem) -> Unit
) {
    Spacer(modifier = Modifier.height(26.dp))
    SectionHeaderRow(
        title = "🌾 Punjabi",
        onViewAllClick = {
            onNavigateExploreWithFilter("Punjabi", "Punjabi Movies & Series")
        }
    )
    Spacer(modifier = Modifier.height(12.dp))
    // The selection callback is handed through unchanged, so taps behave as in the other sections.
    TrendingNowRow(trendingPunjabi, onMediaSelected)
}
