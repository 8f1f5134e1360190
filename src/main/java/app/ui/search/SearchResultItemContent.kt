/*
 * Renders one lazy-list row for a search result with a memoized click action.
 */
package app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.miritro.app.models.SearchResult

internal class SearchResultItemContent(
    private val results: List<SearchResult>,
    private val resultsAll: List<SearchResult>,
    private val onClick: Function1<SearchResult, Unit>
) {

    @Composable
    fun renderResult(scope: LazyItemScope, i: Int) {
        val result = results[i]
        // This is measured against resultsAll, not results: with three entries in resultsAll,
        // indices 0 and 1 give true and index 2 gives false.
        val z = i < resultsAll.lastIndex
        val clickAction = remember(onClick, result) { ResultClickAction(onClick, result) }
        showSearchResult(result, false, z, clickAction)
    }
}
