/*
 * Renders the comedy-series section of the home screen: a 24dp gap, a header, a 12dp gap, then a
 * horizontal row of comedySeries whose tapped item goes to onMediaSelected. View-all asks for
 * explore filtered by "Comedy". Call it with a LazyItemScope receiver, as an invoke operator.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.MediaItem

class ComedySeriesItem(private val onNavigateExploreWithFilter: (String, String) -> Unit, private val comedySeries: List<MediaItem>, private val onMediaSelected: (MediaItem) -> Unit) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(24.dp))
        SectionHeaderRow(
            title = "\uD83D\uDE02 Comedy & Sitcom Series",
            onViewAllClick = {
                onNavigateExploreWithFilter("Comedy", "\uD83D\uDE02 Comedy & Sitcom Series")
            }
        )
        Spacer(Modifier.height(12.dp))
        TrendingNowRow(items = comedySeries, onMediaSelected = onMediaSelected)
    }
}
