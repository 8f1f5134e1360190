/*
 * Routes one search trigger to either the request routine or the step routine, depending on the
 * loading flag, and hands every shared state through unchanged.
 */
package app.ui.search

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun dispatchSearch(
    loadingState: MutableState<*>,
    context: Context,
    queryState: MutableState<*>,
    typeFilterState: MutableState<*>,
    submittingState: MutableState<*>,
    resultsState: MutableState<*>,
    searchedQueryState: MutableState<*>,
    pageState: MutableState<*>,
    searchVisibleState: MutableState<*>,
    pendingQueryState: MutableState<*>,
    errorState: MutableState<*>
) {
    // True runs the full request and false runs the step; the two callees take the states in
    // different orders, so keep each argument list matched to its callee.
    if (getIsLoading(loadingState)) {
        runSearchRequest(
            context, queryState, typeFilterState, submittingState, resultsState, searchedQueryState,
            pageState, loadingState, searchVisibleState, pendingQueryState, errorState
        )
    } else {
        runSearchStep(
            context, queryState, resultsState, searchedQueryState, loadingState, typeFilterState,
            searchVisibleState, pendingQueryState, errorState
        )
    }
}
