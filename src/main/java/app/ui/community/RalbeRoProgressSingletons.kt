/*
 * Holds one shared lazy-list item lambda that renders PausedCard, created once per process.
 */
package app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object RalbeRoProgressSingletons {
    val itemContent: @Composable LazyItemScope.() -> Unit = {
        PausedCard()
    }
}
