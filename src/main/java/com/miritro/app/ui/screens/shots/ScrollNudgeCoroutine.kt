/*
 * Animates the grid to item 1 at offset 0, then scrolls back deltaPx pixels toward the top.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.grid.LazyGridState

private suspend fun scrollNudge(listState: LazyGridState, deltaPx: Float) {
    listState.animateScrollToItem(1, 0)
    listState.scrollBy(-deltaPx)
}
