/*
 * Starts a search request with no loading check, unlike dispatchSearch, which picks between the
 * request routine and the step routine.
 */
package app.ui.search

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun runSearchCoroutine(
    context: Context,
    queryState: MutableState<*>,
    typeFilterState: MutableState<*>,
    submittingState: MutableState<*>,
    resultsState: MutableState<*>,
    searchedQueryState: MutableState<*>,
    pageState: MutableState<*>,
    loadingState: MutableState<*>,
    searchVisibleState: MutableState<*>,
    pendingQueryState: MutableState<*>,
    errorState: MutableState<*>
) {
    // Arguments are forwarded in the same order this function receives them.
    runSearchRequest(
        context, queryState, typeFilterState, submittingState, resultsState, searchedQueryState,
        pageState, loadingState, searchVisibleState, pendingQueryState, errorState
    )
}
