/*
 * Renders the empty-state placeholder for a lazy list when there is no watch history, and wires
 * its explore button to the supplied navigation callback.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyHistoryItem(private val onNavigateExplore: () -> Unit) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        EmptyHistoryPlaceholder(
            title = "No Watch History Yet",
            subtitle = "Movies and series you stream will automatically appear here with your exact left-off timestamp.",
            onExploreClick = onNavigateExplore
        )
    }
}
