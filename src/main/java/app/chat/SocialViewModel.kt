/*
 * Drives the chat inbox through a single ChatInboxUiState flow, which every action changes by
 * copying it. loadCurrentUser fetches the profile once per instance and, if a user is then
 * present, calls loadSocialData. loadSocialData fetches conversations, follow requests and the
 * network in parallel and merges them into state. setUser supplies a user directly and loads
 * social data only when that user is social-ready. Responding to follow requests and opening chats
 * both require a user and report problems through the shared error field.
 */
package app.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.ApiClient
import app.auth2.SessionManager
import app.errormessages.ErrorMessages
import app.errormessages.ResponseParser
import com.miritro.app.models.FollowUser
import com.miritro.app.models.User
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SocialViewModel : ViewModel() {
    /**
     * Set after the first getMe attempt whether it succeeded or not, so later calls skip the
     * request and keep the current user.
     */
    private var userLoaded = false
    private val state = MutableStateFlow(ChatInboxUiState())

    val uiState: StateFlow<ChatInboxUiState> = state

    fun resetState() {
        state.update { it.copy(error = null) }
    }

    fun setUser(user: User) {
        state.update { it.copy(currentUser = user) }
        // A user who is not social-ready is stored but triggers no fetch, so loading and
        // loadedOnce keep their previous values.
        if (user.isSocialReady) {
            viewModelScope.launch { loadSocialData() }
        }
    }

    fun loadCurrentUser() {
        viewModelScope.launch {
            if (!userLoaded) {
                // Exceptions and unsuccessful responses are dropped silently here, and currentUser
                // keeps any value given earlier through setUser.
                runCatching { ApiClient.apiService.getMe() }.onSuccess { response ->
                    if (response.isSuccessful()) {
                        ResponseParser.parseUser(response.body())?.let { user ->
                            SessionManager.saveUser(user)
                            state.update { it.copy(currentUser = user) }
                        }
                    }
                }
                userLoaded = true
            }

            // With no user there is nothing to fetch, so the screen is marked as loaded without
            // any social data request.
            if (!state.value.hasSocialUser) {
                state.update { it.copy(loading = false, loadedOnce = true) }
                return@launch
            }

            loadSocialData()
        }
    }

    fun respondToFollowRequest(user: FollowUser, accept: Boolean) {
        // A request without an id cannot be answered, so the call does nothing and no error is
        // shown.
        val requestId = user.id ?: return
        if (!state.value.hasSocialUser) return

        viewModelScope.launch {
            runCatching {
                ApiClient.apiService.respondToFollowRequest(
                requestId,
                mapOf("decision" to if (accept) "accept" else "reject")
            )
            }.onSuccess { response ->
                if (!response.isSuccessful()) {
                    state.update { it.copy(error = ErrorMessages.responseMessage(response)) }
                } else {
                    // The handled request is removed locally in both cases. Only accepting
                    // refetches everything, so the accepted user can show up among connections.
                    state.update { current ->
                        current.copy(followRequests = current.followRequests.filterNot { it.id == requestId })
                    }
                    if (accept) {
                        loadSocialData()
                    }
                }
            }.onFailure { error ->
                state.update { it.copy(error = ErrorMessages.throwableMessage(error)) }
            }
        }
    }

    fun openConversation(user: FollowUser, onOpen: (String, String) -> Unit) {
        // The starting flag rejects taps while a chat is being created, but it is only set inside
        // the launched coroutine.
        if (!state.value.hasSocialUser || state.value.starting) return

        // Username takes priority over id. For example, a username "amy" with id "7" sends
        // {"username": "amy"}. With neither value, nothing is sent.
        val params = when {
            !user.username.isNullOrBlank() -> mapOf("username" to user.username)
            !user.id.isNullOrBlank() -> mapOf("user_id" to user.id)
            else -> return
        }

        viewModelScope.launch {
            state.update { it.copy(starting = true, error = null) }
            runCatching { ApiClient.apiService.createDirectChat(params) }
                .onSuccess { response ->
                    val conversation = response.body()?.data?.conversation
                    if (!response.isSuccessful()) {
                        state.update { it.copy(error = ErrorMessages.responseMessage(response)) }
                    } else {
                        val conversationId = conversation?.id
                        // A successful response without a usable conversation id reloads the inbox
                        // instead of navigating.
                        if (conversation != null && !conversationId.isNullOrBlank()) {
                            onOpen(conversationId, conversation.displayName())
                        } else {
                            loadSocialData()
                        }
                    }
                }
                .onFailure { error ->
                    state.update { it.copy(error = ErrorMessages.throwableMessage(error)) }
                }
            // Reached after either outcome, because runCatching captures thrown errors, so a
            // failed attempt also re-enables chat creation.
            state.update { it.copy(starting = false) }
        }
    }

    /**
     * The three requests start concurrently but are applied in a fixed order. Only the
     * conversations request reports failures through error; failures of the other two leave their
     * lists and error untouched.
     */
    private suspend fun loadSocialData() = coroutineScope {
        state.update { it.copy(loading = true, error = null) }
        val service = ApiClient.apiService
        val conversationsJob = async { runCatching { service.getChatConversations() } }
        val requestsJob = async { runCatching { service.getFollowRequests() } }
        val networkJob = async { runCatching { service.getSocialNetwork(50) } }

        conversationsJob.await()
            .onSuccess { response ->
                if (response.isSuccessful()) {
                    val data = response.body()?.data
                    state.update { it.copy(conversations = data?.conversations.orEmpty()) }
                } else {
                    state.update { it.copy(error = ErrorMessages.responseMessage(response)) }
                }
            }
            .onFailure { error ->
                state.update { it.copy(error = ErrorMessages.throwableMessage(error)) }
            }

        requestsJob.await()
            .onSuccess { response ->
                if (response.isSuccessful()) {
                    val data = response.body()?.data
                    state.update { it.copy(followRequests = data?.incoming.orEmpty()) }
                }
            }

        networkJob.await()
            .onSuccess { response ->
                if (response.isSuccessful()) {
                    // following is concatenated before followers, so distinctBy keeps the
                    // following entry for anyone in both lists. The stable sort preserves that
                    // order within each canChat group. Example: following [A(no chat)] plus
                    // followers [A, B(chat)] becomes [A, A, B], then [A, B], then [B, A].
                    val data = response.body()?.data
                    // Unique users with an id; those who can chat come first.
                    val people = (data?.following.orEmpty() + data?.followers.orEmpty())
                        .filter { !it.id.isNullOrBlank() }
                        .distinctBy { it.id }
                        .sortedWith(compareByDescending<FollowUser> { it.canChat == true })
                    state.update { it.copy(connections = people) }
                }
            }

        // loading stays true until all three results have been applied, including when any of them
        // failed.
        state.update { it.copy(loading = false, loadedOnce = true) }
    }
}
