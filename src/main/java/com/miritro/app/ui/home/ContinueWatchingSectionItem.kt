/*
 * Renders the continue-watching section: the header's view-all calls onNavigateMyList, and the row
 * turns a tapped ContinueWatchingItem into a resume request carrying a URL, title, media item and
 * saved position. Like the other home sections, it is invoked with a LazyItemScope receiver.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.ContinueWatchingItem
import com.miritro.app.data.model.MediaItem

class ContinueWatchingSectionItem(private val onNavigateMyList: () -> Unit, private val continueWatchingItems: List<ContinueWatchingItem>, private val onResumePlay: (String, String, MediaItem, Long) -> Unit) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(24.dp))
        SectionHeaderRow(
            title = "⏱ Continue Watching",
            onViewAllClick = onNavigateMyList
        )
        Spacer(Modifier.height(12.dp))
        ContinueWatchingRow(
            items = continueWatchingItems,
            onResumePlay = { item ->
                onResumePlay(
                    item.streamUrl.ifEmpty { item.mediaItem.targetUrl },
                    item.title,
                    item.mediaItem,
                    item.lastPositionMs
                )
            }
        )
    }
}
