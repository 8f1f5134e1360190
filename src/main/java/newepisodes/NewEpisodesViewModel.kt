/*
 * Loads the new-episodes feed page by page for a chosen scope and exposes it as a read-only
 * StateFlow of UiState. The public actions selectScope, refresh, loadMore and retry all go through
 * loadEpisodes. loadEpisodes either starts over at page 1 or asks for the next page, and it tracks
 * the running request in loadJob. Favorites need a logged-in session; without one, or on a 401
 * reply, the state switches to needsLogin and paging stops. Replies are dropped when the scope
 * changed while the request was in flight, and pages are merged with duplicate ids removed.
 */
package newepisodes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.ApiClient
import app.auth2.SessionManager
import app.errormessages.ErrorMessages
import com.miritro.app.models.Series
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns pagination state for new episode feeds. No UI imports.
 */
class NewEpisodesViewModel : ViewModel() {
    private val mutableState = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = mutableState.asStateFlow()

    private var loadJob: Job? = null

    /**
     * Starts the first load for the default scope as soon as the view model is created.
     */
    init {
        loadEpisodes(reset = true)
    }

    fun selectScope(scope: Scope) {
        // Choosing the scope already shown does nothing, unless that scope is waiting for login,
        // in which case it reloads.
        if (scope == mutableState.value.scope && !mutableState.value.needsLogin) return
        // Replaces the whole state so the old scope's items, page and flags do not carry over to
        // the new scope.
        mutableState.update { UiState(scope = scope) }
        loadEpisodes(reset = true)
    }

    fun refresh() {
        loadEpisodes(reset = true)
    }

    fun loadMore() {
        val snapshot = mutableState.value
        // Blocks double requests, paging past the last page and paging while login is required.
        if (snapshot.isLoading || snapshot.isLoadingMore || !snapshot.hasMore || snapshot.needsLogin) return
        // A refresh that keeps items visible is still in flight, so the next page waits for it.
        if (loadJob?.isActive == true) return
        loadEpisodes(reset = false)
    }

    fun retry() {
        // Only a login-blocked state is retried, and only once a session exists; other errors are
        // reloaded through refresh.
        if (mutableState.value.needsLogin && SessionManager.isLoggedIn()) {
            loadEpisodes(reset = true)
        }
    }

    private fun loadEpisodes(reset: Boolean) {
        val scope = mutableState.value.scope
        // Checked before any request, so Favorites without a session never calls the API.
        if (scope == Scope.Favorites && !SessionManager.isLoggedIn()) {
            loadJob?.cancel()
            mutableState.update {
                UiState(
                    scope = scope,
                    isLoading = false,
                    isLoadingMore = false,
                    hasMore = false,
                    needsLogin = true
                )
            }
            return
        }

        // Example: with page 2 loaded, loadMore asks for page 3. page is stored only on success,
        // so a failed page is asked for again next time.
        val targetPage = if (reset) 1 else mutableState.value.page + 1
        mutableState.update {
            if (reset) {
                // A reset keeps current items on screen and sets the full loading flag only when
                // the list is empty.
                it.copy(isLoading = it.items.isEmpty(), error = null, needsLogin = false)
            } else {
                it.copy(isLoadingMore = true, error = null)
            }
        }

        // Only resets cancel the previous job; loadMore cannot overlap a running load because it
        // refuses to start while loadJob is active.
        if (reset) loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val response = try {
                ApiClient.apiService.getNewEpisodes(
                    targetPage,
                    PAGE_LIMIT,
                    scope.apiValue
                )
            } catch (t: Throwable) {
                // Cancellation is rethrown so a cancelled job ends instead of being shown as an
                // error.
                if (t is CancellationException) throw t
                if (mutableState.value.scope != scope) return@launch
                val message = ErrorMessages.throwableMessage(t)
                mutableState.update {
                    it.copy(isLoading = false, isLoadingMore = false, error = message)
                }
                return@launch
            }

            // Results for a scope that is no longer selected are discarded.
            if (mutableState.value.scope != scope) return@launch
            val payload = response.body()
            if (response.code() == 401) {
                mutableState.update {
                    UiState(
                        scope = scope,
                        isLoading = false,
                        isLoadingMore = false,
                        hasMore = false,
                        needsLogin = true
                    )
                }
                return@launch
            }

            // A failed HTTP status, or success false in the body, keeps any existing error message
            // and otherwise shows the fixed fallback text.
            if (!response.isSuccessful || payload?.success == false) {
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        error = it.error ?: "Não foi possível carregar."
                    )
                }
                return@launch
            }

            val newItems = payload?.data ?: emptyList()
            // Example: 24 returned items set hasMore to true, while 10 set it to false and stop
            // loadMore.
            val hasMore = newItems.size >= PAGE_LIMIT
            mutableState.update {
                // distinctBy keeps the first occurrence, so an id repeated on a later page stays
                // at its earlier position.
                val merged = if (reset) newItems else it.items + newItems
                it.copy(
                    items = merged.distinctBy { item -> item.id },
                    isLoading = false,
                    isLoadingMore = false,
                    hasMore = hasMore,
                    error = null,
                    page = targetPage
                )
            }
        }
    }

    /**
     * Starts with isLoading true and page 0, so the first successful reset stores page 1.
     */
    data class UiState(
        val scope: Scope = Scope.All,
        val items: List<Series> = emptyList(),
        val isLoading: Boolean = true,
        val isLoadingMore: Boolean = false,
        val hasMore: Boolean = true,
        val error: String? = null,
        val needsLogin: Boolean = false,
        val page: Int = 0
    )

    companion object {
        /**
         * Used both as the request limit and as the full-page test that decides hasMore.
         */
        private const val PAGE_LIMIT = 24
    }
}
