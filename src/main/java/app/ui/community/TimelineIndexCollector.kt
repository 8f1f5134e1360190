/*
 * Receives scrolled-to indexes and, only while the search query equals "timeline", asks the view
 * model to load the next page using the current search text.
 */
package app.ui.community

import androidx.compose.foundation.lazy.LazyListState
import j1.z2_2
import kotlinx.coroutines.flow.FlowCollector

internal class TimelineIndexCollector(
    @JvmField
    internal val listState: LazyListState,
    @JvmField
    internal val viewModel: CommunityViewModel,
    @JvmField
    internal val searchQueryState: z2_2,
    @JvmField
    internal val searchTextState: z2_2,
) : FlowCollector<Int> {
    // Loads the next page once the timeline is scrolled near its last items.
    override suspend fun emit(any: Int) {
        // With 20 items, indexes 16 and up trigger loadNextPage, and each such emission calls it
        // again.
        if (getSearchQuery(this.searchQueryState) == "timeline" && any >= this.listState.layoutInfo.totalItemsCount - 4) {
            this.viewModel.loadNextPage(getSearchText(this.searchTextState))
        }
    }
}
