/*
 * Loads the first page of community posts for a feed filter and writes the outcome into the
 * owner's UI state. Before the request, the state records the filter and clears any error; the
 * loading flag is set only when showLoading is true. After the fetch, the generation captured at
 * construction is compared with owner.requestGeneration, so only the latest request changes the
 * state.
 */
package app.ui.community

import app.errormessages.ErrorMessages
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class FetchPageAction(
    private val showLoading: Boolean,
    private val owner: CommunityViewModel,
    private val filterId: String,
    private val generation: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (showLoading) {
            owner.uiState.update { it.copy(isFeedLoading = true, feedFilter = filterId, errorMessage = null) }
        } else {
            owner.uiState.update { it.copy(feedFilter = filterId, errorMessage = null) }
        }
        try {
            val result = owner.fetchPage(filterId, page = 1)
            // A newer request has started; its result wins
            if (generation != owner.requestGeneration) return
            if (result.response.isSuccessful) {
                val mapped = owner.toUiPosts(filterId, result.items)
                owner.uiState.update {
                    // currentPage falls back to 1 when the response has no pagination. For
                    // example, a null pagination on a successful response still records page 1.
                    it.copy(
                        posts = mapped,
                        isFeedLoading = false,
                        currentPage = result.pagination?.page ?: 1,
                        hasMore = owner.hasMorePages(result.pagination, mapped.size, 1),
                        feedFilter = filterId,
                        errorMessage = null
                    )
                }
            } else {
                owner.handleFailure(result.response)
                owner.uiState.update { it.copy(isFeedLoading = false) }
            }
        } catch (cancelled: CancellationException) {
            // Rethrown so that coroutine cancellation keeps propagating instead of being shown as
            // an error message.
            throw cancelled
        } catch (e: Exception) {
            if (generation != owner.requestGeneration) return
            owner.uiState.update { it.copy(isFeedLoading = false, errorMessage = ErrorMessages.throwableMessage(e)) }
        }
    }
}
