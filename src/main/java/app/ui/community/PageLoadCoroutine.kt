/*
 * Suspends until the list jumps, without animation, to the item whose index equals the page
 * argument.
 */
package app.ui.community

import androidx.compose.foundation.lazy.LazyListState

suspend fun LazyListState.PageLoadCoroutine(page: Int) {
    scrollToItem(page)
}
