/*
 * Renders the latest-releases section: a 26dp top gap, wider than the 24dp used by most sections,
 * then a header, a 12dp gap, and a horizontal row of vegaNewlyReleased feeding onMediaSelected.
 * View-all opens explore with the same plain string as filter and label. It needs a LazyItemScope
 * receiver.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.MediaItem

class LatestReleasesItem(private val onNavigateExploreWithFilter: (String, String) -> Unit, private val vegaNewlyReleased: List<MediaItem>, private val onMediaSelected: (MediaItem) -> Unit) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(26.dp))
        SectionHeaderRow(
            title = "?? Latest Movies & Series",
            onViewAllClick = {
                onNavigateExploreWithFilter("Latest Movies & Series", "Latest Movies & Series")
            }
        )
        Spacer(Modifier.height(12.dp))
        TrendingNowRow(items = vegaNewlyReleased, onMediaSelected = onMediaSelected)
    }
}
