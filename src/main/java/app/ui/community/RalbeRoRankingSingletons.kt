/*
 * Holds one lazy-list item lambda that calls showRankingLoading; the object creates it once and
 * reuses it.
 */
package app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object RalbeRoRankingSingletons {
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        showRankingLoading()
    }
}
