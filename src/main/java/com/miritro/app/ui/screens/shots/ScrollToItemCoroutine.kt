/*
 * A suspending action that animates the pager to one fixed page. It returns once the scroll
 * animation finishes or its coroutine is cancelled.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.foundation.pager.PagerState

internal class ScrollToItemCoroutine(
    private val listState: PagerState,
    private val index: Int
) {

    suspend operator fun invoke() {
        listState.animateScrollToPage(index)
    }

}
