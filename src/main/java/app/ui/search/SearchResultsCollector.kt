/*
 * Receives result lists from a flow and commits them to the screen states only when they still
 * belong to the current query and no load or submit is running.
 */
package app.ui.search

import androidx.compose.runtime.MutableState
import com.miritro.app.models.SearchResult
import kotlinx.coroutines.flow.FlowCollector

internal class SearchResultsCollector(
    private val query: String,
    private val queryState: MutableState<*>,
    private val loadingState: MutableState<*>,
    private val submittingState: MutableState<*>,
    private val resultsState: MutableState<*>,
    private val searchedQueryState: MutableState<*>,
    private val searchVisibleState: MutableState<*>,
    private val pendingQueryState: MutableState<*>
) : FlowCollector<List<SearchResult>?> {

    // Results are only taken while they still match the typed query.
    suspend fun collectResults(list: List<SearchResult>?) {
        // With a captured query of "cat", typed text " cat " trims to a match and is taken, while
        // "cats" is dropped, as is any null list.
        if (list != null && getQuery(queryState).text.trim() == query && !getIsLoading(loadingState) && !getIsSubmitting(submittingState)) {
            setResults(resultsState, list)
            setSearchQuery(searchedQueryState, query)
            setSearchVisible(searchVisibleState, false)
            setQuery(pendingQueryState, null)
        }
    }

    override suspend fun emit(value: List<SearchResult>?) {
        collectResults(value)
    }
}
