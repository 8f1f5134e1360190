package com.miritro.app.ui.downloads

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.DownloadItem

@Composable
private fun LazyItemScope.ItemContent(index: Int, items: List<DownloadItem>, onMediaSelected: (DownloadItem) -> Unit, onPlayDirect: (DownloadItem, Any?) -> Unit, context: Context) {
    // index must be valid for items, or this throws.
    val item = items[index]
    // Every action is bound to this same item. Select and details both go through onMediaSelected.
    DownloadListItemCard(item, PlayAction(item, context, onPlayDirect), DeleteAction(item, context), SelectAction(onMediaSelected, item), ShareAction(item, context), DetailsAction(onMediaSelected, item))
}
