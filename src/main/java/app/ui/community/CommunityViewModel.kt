/*
 * Holds a community screen's state in one StateFlow and fills it from network calls made through
 * ApiClient. That state covers a paged post feed, trending topics with a fallback list of hot
 * posts, polls, a social network summary and a content search, plus post, like, bookmark, poll and
 * follow actions. Each public method launches a coroutine in viewModelScope that changes the
 * shared CommunityUiState through copy, and the UI only reads uiState. Overlapping work is kept in
 * order by request counters for the feed and polls, by cancelling earlier feed and search jobs,
 * and by skipping calls whose keyed job is still running. Post changes sent through
 * CommunityPostEvents are merged into the feed and hot posts for as long as the view model lives.
 */
package app.ui.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.ApiClient
import app.content.resolveSearchId
import app.errormessages.ErrorMessages
import app.errormessages.ResponseParser
import app.keyboard.CommunityPostEvents
import app.keyboard.TextLimiter
import com.miritro.app.models.CommunityPost
import com.miritro.app.models.FeedResponse
import com.miritro.app.models.Pagination
import com.miritro.app.models.SearchResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.concurrent.CancellationException

class CommunityViewModel : ViewModel() {
    /**
     * Every method writes through this flow, either with update or by assigning a snapshot back,
     * and uiState exposes it read-only.
     */
    private val mutableState = MutableStateFlow(CommunityUiState())
    val uiState: StateFlow<CommunityUiState> = mutableState

    /**
     * The job of the latest loadFeed call; a new call cancels it, so only one first-page load runs
     * at a time.
     */
    private var loadJob: Job? = null
    /**
     * Despite its name, this holds the job started by loadNextPage; loadFeed cancels it so a page
     * of an old filter is not appended to a new feed.
     */
    private var searchJob: Job? = null
    /**
     * Raised by every loadFeed call; loadFeed and loadNextPage capture it before fetching and drop
     * their result if it has moved on, e.g. a page request started at 3 is discarded once a new
     * filter makes it 4.
     */
    private var filterRequestId = 0
    /**
     * Works like filterRequestId, for loadPolls: only the call holding the latest number may write
     * polls or its error.
     */
    private var pollsRequestId = 0
    /**
     * Starts as null, so the first setRecentOnly call, with true or with false, always differs and
     * triggers a reload.
     */
    private var recentOnly: Boolean? = null
    /**
     * Running jobs by name: launchKeyed uses it to skip duplicate starts, and searchCommunity uses
     * it to cancel the previous search; the keys differ, so the two uses do not collide.
     */
    private val pendingJobs = mutableMapOf<String, Job>()

    init {
        // Collects for the lifetime of viewModelScope, so posts liked or bookmarked elsewhere stay
        // in sync here.
        viewModelScope.launch {
            CommunityPostEvents.publicEvents.collect { post ->
                applyPostUpdate(post)
            }
        }
    }

    /**
     * Loads page one of a filter and replaces the posts list; with replace false the loading flag
     * is raised only when no posts are shown yet, so existing posts stay visible during a refresh.
     */
    fun loadFeed(filter: String, replace: Boolean = true) {
        loadJob?.cancel()
        // A running next-page load belongs to the previous filter; cancelling it and clearing
        // isLoadingMore keeps the footer spinner from sticking.
        if (searchJob?.isActive == true) {
            searchJob?.cancel()
            mutableState.update { it.copy(isLoadingMore = false) }
        }
        val requestId = ++filterRequestId
        loadJob = viewModelScope.launch {
            // The filter is recorded before the fetch, so updateBookmarkState and applyPostUpdate
            // already treat the state as the new feed while it loads.
            mutableState.update {
                it.copy(
                    feedFilter = filter,
                    selectedFilter = filter,
                    isFeedLoading = replace || it.posts.isEmpty()
                )
            }
            try {
                val result = fetchFeedPage(filter, 1)
                // A newer loadFeed has started; its result wins and this one must not touch the
                // state, not even the loading flag.
                if (requestId != filterRequestId) return@launch
                if (!result.response.isSuccessful) {
                    showResponseError(result.response)
                    mutableState.update { it.copy(isFeedLoading = false) }
                    return@launch
                }
                val posts = applyFilter(filter, result.posts)
                val pagination = result.pagination
                mutableState.update { state ->
                    state.copy(
                        posts = posts,
                        isFeedLoading = false,
                        currentPage = pagination?.page ?: 1,
                        hasMore = hasMorePages(pagination, result.posts.size, 1),
                        message = null
                    )
                }
            } catch (error: CancellationException) {
                // Rethrown so that coroutine cancellation is not reported to the user as an error
                // message.
                throw error
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(
                        isFeedLoading = false,
                        message = ErrorMessages.throwableMessage(error)
                    )
                }
            }
        }
    }

    /**
     * Runs through launchKeyed, so a call made while one is still running is dropped rather than
     * restarting it.
     */
    fun loadTrending() {
        launchKeyed("loadTrending") {
            mutableState.update { it.copy(isTrendingLoading = true, message = null) }
            try {
                val response = ApiClient.getApiService().getCommunityTrending()
                if (response.isSuccessful) {
                    val trending = ResponseParser.parseTrending(response.body())
                    // Hot posts are fetched only when there are no trending items; otherwise the
                    // hot posts already in state are kept as they are.
                    val hot = if (trending.isEmpty()) fetchDiscoveryPosts() else mutableState.value.hotPosts
                    mutableState.update {
                        it.copy(
                            trending = trending,
                            hotPosts = hot,
                            isTrendingLoading = false
                        )
                    }
                } else {
                    // On a failed trending response the discovery posts are still loaded, so the
                    // screen has posts to show next to the error message.
                    val hot = fetchDiscoveryPosts()
                    showResponseError(response)
                    mutableState.update {
                        it.copy(
                            hotPosts = hot,
                            isTrendingLoading = false
                        )
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(
                        isTrendingLoading = false,
                        message = ErrorMessages.throwableMessage(error)
                    )
                }
            }
        }
    }

    /**
     * With force false the spinner appears only on the first load, while network is still null;
     * later refreshes keep the loaded network visible.
     */
    fun loadNetwork(force: Boolean = true) {
        launchKeyed("loadNetwork") {
            mutableState.update {
                it.copy(
                    isNetworkLoading = force || it.network == null,
                    message = null
                )
            }
            try {
                val response = ApiClient.getApiService().getSocialNetwork(24)
                if (response.isSuccessful) {
                    mutableState.update {
                        it.copy(
                            network = response.body()?.data,
                            isNetworkLoading = false,
                            message = null
                        )
                    }
                } else {
                    showResponseError(response)
                    mutableState.update { it.copy(isNetworkLoading = false) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(isNetworkLoading = false, message = ErrorMessages.throwableMessage(error))
                }
            }
        }
    }

    /**
     * Polls calls are not cancelled; pollsRequestId lets only the latest call apply its result,
     * e.g. calls 1 and 2 both run and the answer of 1 is dropped whenever it arrives.
     */
    fun loadPolls(perPage: Int = 50) {
        val requestId = ++pollsRequestId
        viewModelScope.launch {
            // The spinner is shown only when no polls are on screen, so a refresh keeps the
            // current list visible.
            mutableState.update { it.copy(isPollsLoading = it.polls.isEmpty()) }
            try {
                val response = ApiClient.getApiService().getPolls(perPage)
                if (requestId != pollsRequestId) return@launch
                if (!response.isSuccessful) {
                    // On a failed response the body's own message is preferred over the generic
                    // one built from the response.
                    val body = response.body()
                    mutableState.update {
                        it.copy(
                            isPollsLoading = false,
                            message = body?.message ?: ErrorMessages.responseMessage(response)
                        )
                    }
                    return@launch
                }
                val polls = response.body()?.data?.polls.orEmpty()
                mutableState.update {
                    it.copy(
                        polls = polls,
                        isPollsLoading = false,
                        message = null
                    )
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Failures of an outdated call are not shown either.
                if (requestId == pollsRequestId) {
                    mutableState.update {
                        it.copy(
                            isPollsLoading = false,
                            message = ErrorMessages.throwableMessage(error)
                        )
                    }
                }
            }
        }
    }

    /**
     * Ignored while the first page or another page is loading, or when the last page reported no
     * more, so pages are not requested twice or past the end.
     */
    fun loadNextPage(filter: String) {
        val state = mutableState.value
        if (state.isFeedLoading || state.isLoadingMore || !state.hasMore) return
        val nextPage = state.currentPage + 1
        // Read without raising it: a later loadFeed raises the counter, and then this page's
        // result is thrown away.
        val requestId = filterRequestId
        searchJob = viewModelScope.launch {
            mutableState.update { it.copy(isLoadingMore = true, message = null) }
            try {
                val result = fetchFeedPage(filter, nextPage)
                if (requestId != filterRequestId) return@launch
                if (!result.response.isSuccessful) {
                    showResponseError(result.response)
                    mutableState.update { it.copy(isLoadingMore = false) }
                    return@launch
                }
                val pageItems = applyFilter(filter, result.posts)
                val pagination = result.pagination
                // Merging inside update uses the posts current at that moment; distinctBy keeps
                // the first occurrence, so a post that shifted onto the next page is not shown
                // twice.
                mutableState.update { current ->
                    val posts = applyFilter(
                        filter,
                        (current.posts + pageItems).distinctBy { it.id }
                    )
                    current.copy(
                        posts = posts,
                        isLoadingMore = false,
                        currentPage = pagination?.page ?: nextPage,
                        hasMore = hasMorePages(pagination, pageItems.size, nextPage)
                    )
                }
            } catch (error: CancellationException) {
                // Unlike the other handlers, a cancelled page load clears its own flag, because
                // loadFeed may cancel it mid-request.
                mutableState.update { it.copy(isLoadingMore = false) }
                throw error
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(isLoadingMore = false, message = ErrorMessages.throwableMessage(error))
                }
            }
        }
    }

    /**
     * Refreshes every section for a new filter without clearing the posts on screen; the network
     * is requested only for signed-in users and shows a spinner only the first time.
     */
    fun changeFilter(filter: String, isAuthenticated: Boolean) {
        loadFeed(filter, replace = false)
        loadTrending()
        loadPolls()
        if (isAuthenticated) loadNetwork(force = false)
    }

    fun toggleLike(postId: String, currentFilter: String) {
        // The post is looked up in the feed first and then in hot posts; an unknown id does
        // nothing.
        val post = findPostById(postId) ?: return
        val shouldLike = !post.isLikedByUser
        viewModelScope.launch {
            // Snapshot taken before the optimistic change and written back whole if the server
            // rejects the request.
            val previous = mutableState.value
            // Optimistic update: the like flag and count change at once, before the request is
            // sent.
            mutableState.update { updateLikedInFeeds(it, postId, currentFilter, shouldLike, null) }
            try {
                val service = ApiClient.getApiService()
                val response = if (shouldLike) {
                    service.likePost(postId)
                } else {
                    service.unlikePost(postId)
                }
                // A successful HTTP status whose body says success false is treated as a failure
                // as well.
                if (!response.isSuccessful || response.body()?.success == false) {
                    mutableState.value = previous
                    showResponseError(response)
                    return@launch
                }
                val data = response.body()?.data
                // ResponseParser accepts either key name; when the liked flag is absent the
                // requested value stands, and a missing count is passed on as null.
                val likedFromServer = ResponseParser.toBoolean(data, "liked", "is_liked") ?: shouldLike
                val likesFromServer = ResponseParser.toInteger(data, "likes_count", "likes")
                mutableState.update {
                    updateLikedInFeeds(
                        it,
                        postId,
                        currentFilter,
                        likedFromServer,
                        likesFromServer
                    ).copy(message = null)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.value = previous
                mutableState.update { it.copy(message = ErrorMessages.throwableMessage(error)) }
            }
        }
    }

    fun toggleBookmark(postId: String) {
        val post = findPostById(postId) ?: return
        // The request direction is the opposite of the post's current isSaved flag.
        val shouldBookmark = !post.isSaved
        viewModelScope.launch {
            val previous = mutableState.value
            // The optimistic change is applied before the call; in the saved feed an unbookmarked
            // post disappears at once.
            mutableState.update { updateBookmarkState(it, postId, shouldBookmark).copy(message = null) }
            try {
                val service = ApiClient.getApiService()
                val response = if (shouldBookmark) {
                    service.bookmarkPost(postId)
                } else {
                    service.removePostBookmark(postId)
                }
                if (!response.isSuccessful || response.body()?.success == false) {
                    mutableState.value = previous
                    val body = response.body()
                    mutableState.update { it.copy(message = body?.message ?: ErrorMessages.responseMessage(response)) }
                    return@launch
                }
                val data = response.body()?.data
                val bookmarked = ResponseParser.toBoolean(
                    data,
                    "is_bookmarked",
                    "bookmarked",
                    "saved"
                ) ?: shouldBookmark
                // The lists are touched again only when the server disagrees with the optimistic
                // value.
                if (bookmarked != shouldBookmark) {
                    mutableState.update { updateBookmarkState(it, postId, bookmarked) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.value = previous
                mutableState.update { it.copy(message = ErrorMessages.throwableMessage(error)) }
            }
        }
    }

    /**
     * Validates locally, builds a map payload and sends it; on success onSuccess runs first and
     * the feed is then reloaded without clearing it.
     */
    fun createPost(
        content: String,
        isSpoiler: Boolean,
        linkedContent: SearchResult?,
        gifUrl: String?,
        currentFilter: String,
        pollQuestion: String?,
        pollOptions: List<String>,
        onSuccess: () -> Unit
    ) {
        val trimmedContent = TextLimiter.trimText(content)
        // A poll counts only with a question of at least 3 characters after trimming and at least
        // 2 non-blank options, e.g. the options "a", " ", "b" give two.
        val hasPoll = !pollQuestion.isNullOrBlank() &&
            pollQuestion.trim().length >= 3 &&
            pollOptions.count { it.trim().isNotBlank() } >= 2
        // Publishing is refused while TextLimiter still reports characters left to reach and there
        // is no valid poll; enough text or a valid poll is sufficient.
        if (TextLimiter.remainingChars(trimmedContent) > 0 && !hasPoll) {
            mutableState.update {
                it.copy(isSending = false, message = "Escreva pelo menos 50 caracteres ou adicione uma enquete para publicar.")
            }
            return
        }
        viewModelScope.launch {
            mutableState.update { it.copy(isSending = true, message = null) }
            try {
                val payload = mutableMapOf<String, Any>(
                    "content" to trimmedContent,
                    "is_spoiler" to isSpoiler
                )
                // Poll fields are sent whenever the question is non-blank, with options trimmed
                // and blanks dropped, so "a", " ", "b" go out as two entries.
                if (!pollQuestion.isNullOrBlank()) {
                    val question = pollQuestion.trim()
                    if (question.isNotBlank()) {
                        payload["poll_question"] = question
                        payload["poll_options"] = pollOptions
                            .map { it.trim() }
                            .filter { it.isNotBlank() }
                    }
                }
                gifUrl?.trim()?.takeIf { it.isNotBlank() }?.let {
                    payload["gif_url"] = it
                }
                // Linked content is attached only when resolveSearchId yields a non-blank id; the
                // content type is chosen by isMovie.
                linkedContent?.let { item ->
                    val slug = resolveSearchId(item).trim()
                    if (slug.isNotBlank()) {
                        payload["content_type"] = if (item.isMovie) "movie" else "series"
                        payload["content_id"] = slug
                    }
                }
                val response = ApiClient.getApiService().createPost(payload)
                if (!response.isSuccessful || response.body()?.success == false) {
                    val body = response.body()
                    // translateMessage receives the body or error-body message, with this generic
                    // text as the fallback.
                    val fallback = ErrorMessages.responseMessage(response)
                    mutableState.update {
                        it.copy(
                            message = ErrorMessages.translateMessage(
                                body?.message ?: ErrorMessages.errorBodyMessage(response),
                                fallback
                            )
                        )
                    }
                } else {
                    onSuccess()
                    loadFeed(currentFilter, replace = false)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(message = ErrorMessages.throwableMessage(error))
                }
            } finally {
                // Runs after success, error and cancellation alike, so isSending cannot stay set.
                mutableState.update { it.copy(isSending = false) }
            }
        }
    }

    fun deletePost(
        postId: String,
        currentFilter: String,
        onDeleted: () -> Unit = {}
    ) {
        // A blank id is rejected with a local message before any request is made.
        val safePostId = postId.trim().takeIf { it.isNotBlank() } ?: run {
            mutableState.update { it.copy(message = "Nao foi possivel identificar esse post.") }
            return
        }
        viewModelScope.launch {
            mutableState.update { it.copy(message = null) }
            try {
                val response = ApiClient.getApiService().deletePost(safePostId)
                if (!response.isSuccessful || response.body()?.success == false) {
                    // A 404 means the post no longer exists on the server, so it is removed
                    // locally and handled like a successful delete, with its own message.
                    if (response.code() == 404) {
                        mutableState.update {
                            it.copy(
                                posts = it.posts.filterNot { post -> post.id == safePostId },
                                message = "Post removido da comunidade."
                            )
                        }
                        onDeleted()
                        // The recent feed gets only the local removal; other filters are also
                        // reloaded in place.
                        if (currentFilter != "recent") loadFeed(currentFilter, replace = false)
                    } else {
                        showResponseError(response)
                    }
                    return@launch
                }
                mutableState.update {
                    it.copy(
                        posts = it.posts.filterNot { post -> post.id == safePostId },
                        message = null
                    )
                }
                onDeleted()
                if (currentFilter != "recent") loadFeed(currentFilter, replace = false)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.update { it.copy(message = ErrorMessages.throwableMessage(error)) }
            }
        }
    }


    fun votePoll(pollId: String, optionId: String) {
        // A vote is ignored while another vote is being processed.
        if (mutableState.value.isPollBusy) return
        viewModelScope.launch {
            mutableState.update { it.copy(isPollBusy = true, message = null) }
            try {
                val response = ApiClient.getApiService().votePoll(
                    pollId,
                    mapOf("option_id" to optionId)
                )
                if (!response.isSuccessful || response.body()?.success == false) {
                    val body = response.body()
                    mutableState.update {
                        it.copy(
                            isPollBusy = false,
                            message = localizeError(
                                body?.message ?: ErrorMessages.errorBodyMessage(response),
                                ErrorMessages.responseMessage(response)
                            )
                        )
                    }
                    return@launch
                }
                val poll = response.body()?.data?.poll
                // Without a poll in the reply, the whole list is reloaded to pick up the new
                // counts.
                if (poll == null) {
                    loadPolls()
                    mutableState.update { it.copy(isPollBusy = false) }
                } else {
                    // Otherwise only the matching poll is replaced, and it keeps its position.
                    mutableState.update { current ->
                        current.copy(
                            polls = current.polls.map { item ->
                                if (item.id == poll.id) poll else item
                            },
                            isPollBusy = false
                        )
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(isPollBusy = false, message = ErrorMessages.throwableMessage(error))
                }
            }
        }
    }

    /**
     * Queries shorter than 2 characters after trimming clear the results without a request, e.g. "
     * a " has one character.
     */
    fun searchCommunity(query: String) {
        val safeQuery = query.trim()
        // A search still running belongs to an older query and is cancelled.
        pendingJobs.remove("searchCommunity")?.cancel()
        if (safeQuery.length < 2) {
            mutableState.update {
                it.copy(contentSearchResults = emptyList(), isContentSearchLoading = false)
            }
            return
        }
        // Stored under its key so the next call can cancel it.
        pendingJobs["searchCommunity"] = viewModelScope.launch {
            mutableState.update { it.copy(isContentSearchLoading = true) }
            try {
                val response = ApiClient.getApiService().search(safeQuery, page = 1, limit = 10)
                if (response.isSuccessful) {
                    mutableState.update {
                        it.copy(
                            contentSearchResults = response.body()?.data.orEmpty(),
                            isContentSearchLoading = false
                        )
                    }
                } else {
                    mutableState.update {
                        it.copy(
                            contentSearchResults = emptyList(),
                            isContentSearchLoading = false,
                            message = ErrorMessages.responseMessage(response)
                        )
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(
                        contentSearchResults = emptyList(),
                        isContentSearchLoading = false,
                        message = ErrorMessages.throwableMessage(error)
                    )
                }
            }
        }
    }

    /**
     * All four follow actions go through runSocialAction, which validates the id, reports errors
     * and refreshes the network on success.
     */
    fun sendFriendRequest(userId: String?) {
        runSocialAction(
            userId = userId,
            action = ApiClient.getApiService()::requestFollow,
            successMessage = "Pedido enviado."
        )
    }

    /**
     * Only a change of value reloads anything; the feed switches to the recent filter and shows
     * the full loading state only when no posts are on screen, and the network is refreshed only
     * when the flag turns on.
     */
    fun setRecentOnly(recentOnly: Boolean) {
        if (this.recentOnly == recentOnly) return
        this.recentOnly = recentOnly
        loadFeed("recent", replace = mutableState.value.posts.isEmpty())
        loadTrending()
        loadPolls()
        if (recentOnly) loadNetwork(force = false)
    }

    fun acceptRequest(userId: String?) {
        runSocialAction(
            userId = userId,
            action = { id -> ApiClient.getApiService().acceptFollowRequest(id) },
            successMessage = "Pedido aceito."
        )
    }

    fun declineRequest(userId: String?) {
        runSocialAction(
            userId = userId,
            action = { id -> ApiClient.getApiService().rejectFollowRequest(id) },
            successMessage = "Pedido recusado."
        )
    }

    fun removeFollow(userId: String?) {
        runSocialAction(
            userId = userId,
            action = ApiClient.getApiService()::removeFollow,
            successMessage = "Relacao removida."
        )
    }

    /**
     * Marks the poll for highlighting and, if it is not already in the list, fetches it and puts
     * it first; a failed fetch leaves the list as it is while the highlight stays set.
     */
    fun createPoll(pollId: String?) {
        val safePollId = pollId?.trim()?.takeIf { it.isNotBlank() } ?: return
        mutableState.update { it.copy(highlightPollId = safePollId) }
        if (mutableState.value.polls.any { it.id == safePollId }) return
        viewModelScope.launch {
            try {
                val response = ApiClient.getApiService().getPollById(safePollId)
                val poll = if (response.isSuccessful) response.body()?.data?.poll else null
                if (poll == null) return@launch
                mutableState.update { state ->
                    state.copy(polls = listOf(poll) + state.polls.filterNot { it.id == poll.id })
                }
            } catch (_: Exception) {
                // Erros ao buscar a enquete são ignorados.
            }
        }
    }

    fun clearError() {
        mutableState.update { it.copy(message = null) }
    }

    fun setErrorMessage(message: String) {
        mutableState.update { it.copy(message = message) }
    }

    private suspend fun fetchFeedPage(filter: String, page: Int): FeedPage {
        // The saved filter reads the bookmarks endpoint and marks each returned item as
        // bookmarked; other filters go to the community posts endpoint.
        return if (filter == "saved") {
            val response = ApiClient.getApiService().getBookmarks(page = page, limit = 20)
            FeedPage(
                response = response,
                posts = response.body()?.data.orEmpty().map { it.copy(isBookmarked = true) },
                pagination = response.body()?.meta
            )
        } else {
            // The UI name popular maps to the API filter trending; any other name is passed
            // through unchanged.
            val apiFilter = when (filter) {
                "popular" -> "trending"
                else -> filter
            }
            val response = ApiClient.getApiService().getCommunityPosts(
                filter = apiFilter,
                page = page,
                limit = 20
            )
            // Posts and pagination are parsed from the body; a failed response still yields a
            // FeedPage, so callers check response first.
            FeedPage(response, ResponseParser.parsePosts(response.body()), ResponseParser.parsePagination(response.body()))
        }
    }

    /**
     * Tries trending, then most-discussed, then recent, 8 posts each, moving on only when the
     * previous step yields nothing; a failed status or an exception counts as an empty step, so
     * the result is at worst an empty list.
     */
    private suspend fun fetchDiscoveryPosts(): List<CommunityPost> {
        return runCatching {
            ApiClient.getApiService().getCommunityPosts(filter = "trending", page = 1, limit = 8)
                .takeIf { it.isSuccessful }
                ?.let { ResponseParser.parsePosts(it.body()) }
                .orEmpty()
        }.getOrDefault(emptyList())
            .ifEmpty {
                runCatching {
                    ApiClient.getApiService().getCommunityPosts(filter = "most-discussed", page = 1, limit = 8)
                        .takeIf { it.isSuccessful }
                        ?.let { ResponseParser.parsePosts(it.body()) }
                        .orEmpty()
                }.getOrDefault(emptyList())
            }
            .ifEmpty {
                runCatching {
                    ApiClient.getApiService().getCommunityPosts(filter = "recent", page = 1, limit = 8)
                        .takeIf { it.isSuccessful }
                        ?.let { ResponseParser.parsePosts(it.body()) }
                        .orEmpty()
                }.getOrDefault(emptyList())
            }
            .let { applyFilter("popular", it) }
    }

    private fun applyFilter(filter: String, posts: List<CommunityPost>): List<CommunityPost> {
        return posts
    }

    /**
     * Prefers an explicit hasMore, then compares the requested page with totalPages, then guesses
     * from a full page of 20, e.g. page 3 of 5 gives true, and without pagination 20 items give
     * true and 19 give false.
     */
    private fun hasMorePages(pagination: Pagination?, loadedCount: Int, requestedPage: Int): Boolean {
        if (pagination?.hasMore != null) return pagination.hasMore
        if (pagination?.totalPages != null) return requestedPage < pagination.totalPages
        return loadedCount >= 20
    }

    private fun findPostById(postId: String): CommunityPost? {
        val state = mutableState.value
        // The feed is searched before the hot posts.
        return state.posts.firstOrNull { it.id == postId } ?: state.hotPosts.firstOrNull { it.id == postId }
    }

    /**
     * In the saved feed, removing a bookmark removes the post from the list; elsewhere, and in hot
     * posts in every feed, only the flag changes.
     */
    private fun updateBookmarkState(
        state: CommunityUiState,
        postId: String,
        isBookmarked: Boolean
    ): CommunityUiState {
        val posts = if (state.feedFilter == "saved" && !isBookmarked) {
            state.posts.filterNot { it.id == postId }
        } else {
            setBookmarkedInList(state.posts, postId, isBookmarked)
        }
        return state.copy(
            posts = posts,
            hotPosts = setBookmarkedInList(state.hotPosts, postId, isBookmarked)
        )
    }

    private fun setBookmarkedInList(posts: List<CommunityPost>, postId: String, isBookmarked: Boolean): List<CommunityPost> {
        return posts.map { post ->
            if (post.id != postId) post else post.copy(isBookmarked = isBookmarked)
        }
    }

    private fun updateLikedInFeeds(
        state: CommunityUiState,
        postId: String,
        filter: String,
        liked: Boolean,
        likesFromServer: Int?
    ): CommunityUiState {
        val posts = state.posts.map { post ->
            if (post.id != postId) post else likedPostCopy(post, liked, likesFromServer)
        }.let { applyFilter(filter, it) }
        val hotPosts = state.hotPosts.map { post ->
            if (post.id != postId) post else likedPostCopy(post, liked, likesFromServer)
        }.let { applyFilter("popular", it) }
        return state.copy(posts = posts, hotPosts = hotPosts, message = null)
    }

    /**
     * Without a server count, likeCount moves by one and never drops below zero, e.g. 5 becomes 6
     * on a like and 0 stays 0 on an unlike; a post already in the wanted state with no server
     * count is returned as it is.
     */
    private fun likedPostCopy(post: CommunityPost, liked: Boolean, likesFromServer: Int?): CommunityPost {
        if (post.isLikedByUser == liked && likesFromServer == null) return post
        val likes = likesFromServer ?: (post.likeCount() + if (liked) 1 else -1).coerceAtLeast(0)
        return post.copy(likes = likes, userLiked = liked)
    }

    /**
     * Builds the message from the error body, with the generic response message as the fallback.
     */
    private fun showResponseError(response: Response<*>) {
        val errorBody = ErrorMessages.errorBodyMessage(response)
        mutableState.update {
            it.copy(
                message = ErrorMessages.translateMessage(
                    errorBody,
                    ErrorMessages.responseMessage(response)
                )
            )
        }
    }

    /**
     * Matches known poll error codes in the lowercased message, first match winning, e.g. both
     * "POLL_EXPIRED" and any text containing "expired" map to the closed-poll text; unmatched
     * messages go to translateMessage.
     */
    private fun localizeError(message: String?, fallback: String?): String {
        val normalized = message.orEmpty().lowercase()
        return when {
            "poll_expired" in normalized || "expired" in normalized -> "Enquete encerrada."
            "option_not_found" in normalized -> "Opção inválida."
            "invalid_question" in normalized -> "Pergunta inválida (3–180 caracteres)."
            "need_two_options" in normalized -> "Informe pelo menos 2 opções."
            "option_too_long" in normalized -> "Opção muito longa (máx. 120)."
            "unauthorized" in normalized || "401" in normalized -> "Faça login para participar."
            else -> ErrorMessages.translateMessage(message, fallback)
        }
    }

    /**
     * In the saved feed, a post no longer saved is removed and a saved post not yet listed is put
     * first; in other feeds and in hot posts, only posts already present are updated and none are
     * added.
     */
    private fun applyPostUpdate(post: CommunityPost) {
        mutableState.update { current ->
            val posts = when {
                current.feedFilter == "saved" && !post.isSaved ->
                    current.posts.filterNot { it.id == post.id }
                current.feedFilter == "saved" && current.posts.none { it.id == post.id } ->
                    listOf(post) + current.posts
                else -> current.posts.map {
                    if (it.id == post.id) mergePostState(it, post) else it
                }
            }
            val hotPosts = current.hotPosts.map {
                if (it.id == post.id) mergePostState(it, post) else it
            }
            current.copy(
                posts = posts,
                hotPosts = hotPosts
            )
        }
    }

    /**
     * Only the like and bookmark fields come from the update; the rest of the shown post is kept.
     */
    private fun mergePostState(current: CommunityPost, updated: CommunityPost): CommunityPost {
        return current.copy(
            likes = updated.likes,
            userLiked = updated.userLiked,
            isBookmarked = updated.isBookmarked
        )
    }

    /**
     * Checks the id, clears the message, reports failures, including success false in the body,
     * and on success shows the given message and refreshes the network without a spinner.
     */
    private fun runSocialAction(
        userId: String?,
        action: suspend (String) -> Response<out FeedResponse<*>>,
        successMessage: String
    ) {
        val safeUserId = userId?.trim()?.takeIf { it.isNotBlank() } ?: run {
            mutableState.update { it.copy(message = "Nao foi possivel identificar esse usuario.") }
            return
        }
        viewModelScope.launch {
            mutableState.update { it.copy(message = null) }
            try {
                val response = action(safeUserId)
                if (!response.isSuccessful || response.body()?.success == false) {
                    showResponseError(response)
                    return@launch
                }
                mutableState.update { it.copy(message = successMessage) }
                loadNetwork(force = false)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.update { it.copy(message = ErrorMessages.throwableMessage(error)) }
            }
        }
    }

    /**
     * Skips the start while a job under the key is still active; a finished job is simply
     * replaced.
     */
    private fun launchKeyed(key: String, block: suspend () -> Unit) {
        if (pendingJobs[key]?.isActive == true) return
        pendingJobs[key] = viewModelScope.launch { block() }
    }

    /**
     * One fetched feed page; the response is kept so callers can check success and build error
     * messages.
     */
    private data class FeedPage(
        val response: Response<*>,
        val posts: List<CommunityPost>,
        val pagination: Pagination?
    )

    companion object
}
