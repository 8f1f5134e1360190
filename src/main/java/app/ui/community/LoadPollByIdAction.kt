/*
 * Fetches one poll by id. If the call succeeds and returns a non-null poll, the poll is moved to
 * the front of the poll list and selected; otherwise the state is left as it was.
 */
package app.ui.community

import app.auth2.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class LoadPollByIdAction(
    private val pollId: String,
    private val owner: CommunityViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val response = ApiClient.apiService.getPollById(pollId)
            if (response.isSuccessful) {
                val poll = response.body()?.data?.poll
                // Example: if the polls are [A, B, C] and B is reloaded as B', the list becomes
                // [B', A, C] and B' is selected.
                if (poll != null) {
                    // Put the loaded poll first and drop its older copy from the list
                    owner.uiState.update { state ->
                        state.copy(
                            polls = listOf(poll) + state.polls.filter { it.id != poll.id },
                            selectedPollId = poll.id
                        )
                    }
                }
            }
        } catch (_: Throwable) {
        }
    }
}
