/*
 * Renders the download at the given list position as a card, wiring each card callback to a
 * separate action object bound to that item.
 */
package com.miritro.app.ui.downloads

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.DownloadItem
import com.miritro.app.data.model.MediaItem

@Composable
internal fun LazyItemScope.ItemContent(index: Int, items: List<DownloadItem>, onMediaSelected: (MediaItem) -> Unit, onPlayDirect: (String, String) -> Unit, context: Context) {
    // The index must lie within items, or the lookup throws.
    val item = items[index]
    DownloadListItemCard(item, PlayDownloadAction(item, context, onPlayDirect)::invoke, DeleteDownloadAction(item, context)::invoke, OpenMediaAction(onMediaSelected, item)::invoke, ShareAction(item, context)::invoke, OpenDownloadedMediaAction(onMediaSelected, item)::invoke)
}
