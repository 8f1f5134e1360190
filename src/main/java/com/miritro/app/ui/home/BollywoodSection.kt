/*
 * Lays out the Bollywood block of a home lazy list: a 26dp gap, a header, a 12dp gap, then a row
 * of trendingBollywood. Being a LazyItemScope extension, it only runs inside a lazy list item's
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
internal fun LazyItemScope.BollywoodSection(
    trendingBollywood: List<MediaItem>,
    onNavigateExploreWithFilter: (String, String) -> Unit,
    onMediaSelected: (MediaItem) -> Unit
) {
    Spacer(modifier = Modifier.height(26.dp))
    SectionHeaderRow(
        title = "🇮🇳 Bollywood",
        onViewAllClick = {
            onNavigateExploreWithFilter("Bollywood", "Bollywood Movies & Series")
        }
    )
    Spacer(modifier = Modifier.height(12.dp))
    TrendingNowRow(trendingBollywood, onMediaSelected)
}
