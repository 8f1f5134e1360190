/*
 * Single lazy list item shown when the watchlist has no entries. It draws EmptyHistoryPlaceholder
 * with a fixed title and message and hands it the explore navigation callback.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

class EmptyWatchlistContent(
    private val onNavigateExplore: () -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content.
     */
    private val content: @Composable LazyItemScope.() -> Unit = {
        EmptyHistoryPlaceholder(
            "Your Watchlist is Empty",
            "Save movies and web series to your list while exploring to keep track of what to watch next.",
            onNavigateExplore,
        )
    }

    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        @Suppress("UNCHECKED_CAST")
        (content as Function3<LazyItemScope, Composer, Int, Unit>).invoke(scope, composer, changed)
    }
}
