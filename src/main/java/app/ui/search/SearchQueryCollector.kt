/*
 * Listens to a stream of string commands and starts a search only for the command "search",
 * repeating the loading check that dispatchSearch makes to choose between request and step. The
 * eleven states are held for the collector's lifetime and passed on to whichever routine runs.
 */
package app.ui.search

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class SearchQueryCollector(
    private val loadingState: MutableState<*>,
    private val context: Context,
    private val queryState: MutableState<*>,
    private val typeFilterState: MutableState<*>,
    private val submittingState: MutableState<*>,
    private val resultsState: MutableState<*>,
    private val searchedQueryState: MutableState<*>,
    private val pageState: MutableState<*>,
    private val searchVisibleState: MutableState<*>,
    private val pendingQueryState: MutableState<*>,
    private val errorState: MutableState<*>
) : FlowCollector<String> {

    suspend fun collectQuery(str: String?) {
        // Any other string, or null when this is called directly, is ignored and nothing changes.
        if (str == "search") {
            if (getIsLoading(loadingState)) {
                runSearchRequest(
                    context, queryState, typeFilterState, submittingState, resultsState, searchedQueryState,
                    pageState, loadingState, searchVisibleState, pendingQueryState, errorState
                )
                return
            } else {
                runSearchStep(
                    context, queryState, resultsState, searchedQueryState, loadingState, typeFilterState,
                    searchVisibleState, pendingQueryState, errorState
                )
                return
            }
        }
    }

    /**
     * Each emitted value goes through the same check, so other commands in the flow are dropped.
     */
    override suspend fun emit(value: String) {
        collectQuery(value)
    }
}
