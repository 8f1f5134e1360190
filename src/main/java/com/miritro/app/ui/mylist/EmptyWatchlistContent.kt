package com.miritro.app.ui.mylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

/**
 * Lazy item body that ignores its scope and change flags and always draws the same placeholder.
 */
class EmptyWatchlistContent(
    private val onNavigateExplore: () -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // onNavigateExplore is handed on unchanged as the placeholder's third argument.
        EmptyHistoryPlaceholder(
            "Your Watchlist is Empty",
            "Save movies and web series to your list while exploring to keep track of what to watch next.",
            onNavigateExplore,
        )
    }
}
