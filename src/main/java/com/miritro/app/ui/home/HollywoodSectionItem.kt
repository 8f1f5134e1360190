/*
 * Builds the Hollywood section of the home list: a 26 dp gap, a header whose view-all action opens
 * explore filtered to "Hollywood", a 12 dp gap, then TrendingNowRow over trendingHollywood. Item
 * taps go straight to onMediaSelected.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.miritro.app.data.model.MediaItem

internal class HollywoodSectionItem(
    private val onNavigateExploreWithFilter: (String, String) -> Unit,
    private val trendingHollywood: List<MediaItem>,
    private val onMediaSelected: (MediaItem) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(26.dp))
        // The explore screen is titled "Hollywood & Dual Audio", not the header text. The lambda
        // is kept until the callback changes.
        val onClick = remember(onNavigateExploreWithFilter) {
            { onNavigateExploreWithFilter("Hollywood", "Hollywood & Dual Audio") }
        }
        SectionHeaderRow(title = "🌍 Hollywood", onViewAllClick = onClick)
        Spacer(modifier = Modifier.height(12.dp))
        TrendingNowRow(items = trendingHollywood, onMediaSelected = onMediaSelected)
    }
}
