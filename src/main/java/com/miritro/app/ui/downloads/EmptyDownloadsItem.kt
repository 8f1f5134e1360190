/*
 * Lazy list item that shows EmptyDownloadsPlaceholder and forwards its onNavigateExplore callback
 * to it.
 */
package com.miritro.app.ui.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyDownloadsItem(
    private val onNavigateExplore: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EmptyDownloadsPlaceholder(onNavigateExplore)
    }
}
