/*
 * Suspending helper that passes textValue of the search State, together with composer state,
 * context and view model, to getSearchText.
 */
package app.ui.community

import android.content.Context
import androidx.compose.runtime.State

private suspend fun followCoroutine(composerState: ComposerState, context: Context, viewModel: CommunityViewModel, searchText: State<String>) {
    getSearchText(composerState, context, viewModel, textValue(searchText))
}
