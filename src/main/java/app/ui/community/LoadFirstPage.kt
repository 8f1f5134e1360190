/*
 * Suspends until the list jumps, without animation, to the item at index 1, the second item.
 */
package app.ui.community

import androidx.compose.foundation.lazy.LazyListState

suspend fun LazyListState.LoadFirstPage() {
    scrollToItem(1)
}
