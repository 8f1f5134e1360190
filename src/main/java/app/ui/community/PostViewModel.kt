/*
 * Drives a single community post screen by holding one CommunityPostUiState in a flow and
 * replacing it with copies as API calls start and finish. loadPost must run first. It records the
 * post id that paging, replying and sorting read, fetches the detail and the first reply page
 * together, and cancels earlier loads. loadMoreReplies appends later pages, while the like,
 * bookmark, reply and delete actions edit the same state. The like and bookmark toggles update at
 * once and roll back to a snapshot on failure. Errors land in message or repliesError, and final
 * like and bookmark results are also published through CommunityPostEvents.
 */
package app.ui.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.ApiClient
import app.errormessages.ErrorMessages
import app.errormessages.ResponseParser
import app.keyboard.CommunityPostEvents
import com.miritro.app.models.CommunityPost
import com.miritro.app.models.Pagination
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class PostViewModel(
) : ViewModel() {
    /**
     * Holds the single state; every change goes through update or a direct assignment, and the
     * screen only sees the read-only view below.
     */
    private val state = MutableStateFlow(CommunityPostUiState())
    val pagesStateFlow: StateFlow<CommunityPostUiState>
        get() = state
    /**
     * Holds the id from the most recent loadPost call. It stays blank until then, which makes
     * loadMoreReplies, sendReply and setSort do nothing.
     */
    private var postId: String = ""
    /**
     * Job of the current full load, kept so a newer loadPost or sort change can cancel it.
     */
    private var loadJob: Job? = null
    /**
     * Job of the current page fetch, cancelled by loadPost so a page for an old sort or post is
     * not appended.
     */
    private var loadMoreJob: Job? = null
    /**
     * Last id a view was recorded for, so reloading or re-sorting the same post does not call
     * viewPost again.
     */
    private var loadedPostId: String? = null

    /**
     * Flips the like on the shown post at once, then confirms with the server. Example: 5 likes
     * and not liked shows 6 and liked; already liked with 0 likes stays at 0 because of
     * coerceAtLeast.
     */
    fun toggleLikePost() {
        val post = state.value.post ?: return
        val wasLiked = post.isLikedByUser
        viewModelScope.launch {
            // Snapshot taken before the optimistic edit. On any failure the whole state is put
            // back to it, then a message is added.
            val previous = state.value
            state.update {
                it.copy(
                    post = post.copy(
                        likes = (post.likeCount() + if (wasLiked) -1 else 1).coerceAtLeast(0),
                        isLikedByUser = !wasLiked
                    )
                )
            }
            try {
                val response = if (wasLiked) {
                    ApiClient.apiService.unlikePost(post.id)
                } else {
                    ApiClient.apiService.likePost(post.id)
                }
                // A missing body, or a body without a false success flag, still counts as success.
                if (response.isSuccessful && response.body()?.success != false) {
                    val data = response.body()?.data
                    // Server values win where present. A missing liked flag falls back to the
                    // toggled value, and a missing count keeps the optimistic one.
                    val liked = ResponseParser.toBoolean(data, "liked", "is_liked") ?: !wasLiked
                    val likes = ResponseParser.toInteger(data, "likes_count", "likes")
                    // Applied only if the same post is still shown, since a loadPost for another
                    // id may have replaced it meanwhile.
                    state.update { state ->
                        state.post
                            ?.takeIf { it.id == post.id }
                            ?.let { state.copy(post = it.copy(likes = likes ?: it.likes, isLikedByUser = liked)) }
                            ?: state
                    }
                    // Publishes the final post so listeners of CommunityPostEvents see the
                    // confirmed like state.
                    state.value.post?.let(CommunityPostEvents::publish)
                } else {
                    state.value = previous
                    state.update { it.copy(message = response.body()?.message ?: ErrorMessages.responseMessage(response)) }
                }
            } catch (exception: Exception) {
                // Cancellation is rethrown so the coroutine stops; it is not treated as a request
                // failure and does not roll back.
                if (exception is CancellationException) throw exception
                state.value = previous
                state.update { it.copy(message = ErrorMessages.throwableMessage(exception)) }
            }
        }
    }

    fun toggleLikeReply(replyId: String) {
        // Ids not among the loaded replies are ignored.
        val reply = state.value.replies.firstOrNull { it.id == replyId } ?: return
        val wasLiked = reply.isLikedByUser
        viewModelScope.launch {
            // Uses the same snapshot and rollback as toggleLikePost, applied to one reply in the
            // list.
            val previous = state.value
            state.update { state ->
                state.copy(
                    replies = state.replies.map {
                        // Only the matching reply changes; if it was removed in the meantime, the
                        // map leaves the list as it is.
                        if (it.id == replyId) it.copy(
                            likes = (reply.likeCount() + if (wasLiked) -1 else 1).coerceAtLeast(0),
                            isLikedByUser = !wasLiked
                        ) else it
                    }
                )
            }
            try {
                val response = if (wasLiked) {
                    ApiClient.apiService.unlikeReply(replyId)
                } else {
                    ApiClient.apiService.likeReply(replyId)
                }
                if (response.isSuccessful && response.body()?.success != false) {
                    val data = response.body()?.data
                    val liked = ResponseParser.toBoolean(data, "liked", "is_liked") ?: !wasLiked
                    val likes = ResponseParser.toInteger(data, "likes_count", "likes")
                    state.update { state ->
                        state.copy(
                            replies = state.replies.map {
                                if (it.id == replyId) it.copy(likes = likes ?: it.likes, isLikedByUser = liked) else it
                            }
                        )
                    }
                } else {
                    state.value = previous
                    state.update { it.copy(message = response.body()?.message ?: ErrorMessages.responseMessage(response)) }
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                state.value = previous
                state.update { it.copy(message = ErrorMessages.throwableMessage(exception)) }
            }
        }
    }

    /**
     * Loads a post with its first reply page. The sort default is read when the call is made, so
     * omitting it keeps the current sort.
     */
    fun loadPost(postId: String, sort: String = state.value.sort) {
        // Checked before postId is overwritten. It is true only when the same id is requested
        // again while a post is already shown, as setSort does.
        val isSamePost = postId == this.postId && state.value.post != null
        this.postId = postId

        if (loadedPostId != postId) {
            loadedPostId = postId
            viewModelScope.launch {
                // Records the view without waiting for it; runCatching drops any failure so it
                // never affects the screen.
                runCatching { ApiClient.apiService.viewPost(postId) }
            }
        }

        // Cancels any earlier load or page so an older response, such as one for a previous sort,
        // cannot overwrite or join this one.
        loadJob?.cancel()
        loadMoreJob?.cancel()
        loadJob = viewModelScope.launch {
            state.update {
                // The same post only shows the replies spinner and keeps message. A new post shows
                // full loading, clears message and drops the previous post's replies and paging.
                if (isSamePost) {
                    it.copy(
                        isRefreshingReplies = true,
                        isLoadingMore = false,
                        sort = sort,
                        repliesError = null
                    )
                } else {
                    it.copy(
                        isLoading = true,
                        isLoadingMore = false,
                        replies = emptyList(),
                        currentPage = 1,
                        hasMore = false,
                        sort = sort,
                        repliesError = null,
                        message = null
                    )
                }
            }

            try {
                // Both requests run in parallel. If either throws, coroutineScope cancels the
                // other and the exception reaches the catch below.
                val (detailResponse, repliesResponse) = coroutineScope {
                    val detailRequest = async { ApiClient.apiService.getPostDetail(postId) }
                    val repliesRequest = async { ApiClient.apiService.getPostReplies(postId, 1, PAGE_SIZE, sort) }
                    detailRequest.await() to repliesRequest.await()
                }
                // A failed or empty detail response ends the load with only a message; replies are
                // not applied without a post.
                val post = detailResponse.body()?.data?.takeIf { detailResponse.isSuccessful } ?: run {
                    state.update { it.copy(isLoading = false, isRefreshingReplies = false, message = ErrorMessages.responseMessage(detailResponse)) }
                    return@launch
                }

                if (repliesResponse.isSuccessful) {
                    val body = repliesResponse.body()
                    // Invalid entries are dropped, and duplicate ids keep their first occurrence.
                    val replies = filterValidReplies(ResponseParser.parsePosts(body))
                        .distinctBy { it.id }
                    val pagination = ResponseParser.parsePagination(body)
                    state.update {
                        it.copy(
                            post = post,
                            replies = replies,
                            isLoading = false,
                            isRefreshingReplies = false,
                            currentPage = pagination?.page ?: 1,
                            hasMore = hasMorePages(pagination, replies.size, 1),
                            repliesError = null,
                            message = null
                        )
                    }
                } else {
                    // Replies failed but the post loaded, so only repliesError is set: the same post
                    // keeps its replies, a new post has none.
                    state.update {
                        it.copy(
                            post = post,
                            isLoading = false,
                            isRefreshingReplies = false,
                            repliesError = ErrorMessages.responseMessage(repliesResponse)
                        )
                    }
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                // On a request that throws, the error becomes the main message when no post is in
                // state. Otherwise it is reported as a replies error so the post stays visible.
                state.update {
                    if (it.post == null) {
                        it.copy(
                            isLoading = false,
                            isRefreshingReplies = false,
                            message = ErrorMessages.throwableMessage(exception)
                        )
                    } else {
                        it.copy(
                            isLoading = false,
                            isRefreshingReplies = false,
                            repliesError = ErrorMessages.throwableMessage(exception)
                        )
                    }
                }
            }
        }
    }

    /**
     * Fetches the page after currentPage with the sort stored in state and appends it.
     */
    fun loadMoreReplies() {
        val current = state.value
        // No paging happens before a post id exists, during any load or refresh, or once the last
        // page was reached.
        if (postId.isBlank() || current.isLoading || current.isLoadingMore || !current.hasMore || current.isRefreshingReplies) return
        val nextPage = current.currentPage + 1

        // Stored so loadPost can cancel it when the post or sort changes.
        loadMoreJob = viewModelScope.launch {
            state.update { it.copy(isLoadingMore = true, message = null) }

            try {
                val response = ApiClient.apiService.getPostReplies(postId, nextPage, PAGE_SIZE, current.sort)
                if (response.isSuccessful) {
                    val body = response.body()
                    val replies = filterValidReplies(ResponseParser.parsePosts(body))
                    val pagination = ResponseParser.parsePagination(body)
                    state.update {
                        // Existing replies come first, so distinctBy keeps them and drops a
                        // repeated id from the new page. The server's page number is preferred
                        // over the computed nextPage.
                        it.copy(
                            replies = (it.replies + replies).distinctBy { reply -> reply.id },
                            isLoadingMore = false,
                            currentPage = pagination?.page ?: nextPage,
                            hasMore = hasMorePages(pagination, replies.size, nextPage)
                        )
                    }
                } else {
                    state.update { it.copy(isLoadingMore = false, message = ErrorMessages.responseMessage(response)) }
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                state.update { it.copy(isLoadingMore = false, message = ErrorMessages.throwableMessage(exception)) }
            }
        }
    }

    /**
     * Posts a reply with text, a GIF or both, each trimmed, and calls onSent only once the server
     * returns a valid reply.
     */
    fun sendReply(text: String, gifUrl: String? = null, onSent: () -> Unit) {
        val content = text.trim()
        val gif = gifUrl?.trim().orEmpty()
        // Nothing is sent when both parts are blank, before a post is loaded, or while another
        // send is in flight.
        if ((content.isBlank() && gif.isBlank()) || postId.isBlank() || state.value.isSending) return
        // Set before launching, so a second call right after is already blocked by the isSending
        // check.
        state.update { it.copy(isSending = true, message = null) }
        viewModelScope.launch {
            try {
                // content is always sent, even empty for a GIF-only reply; gif_url is sent only
                // when given.
                val body = buildMap {
                    put("content", content)
                    if (gif.isNotBlank()) put("gif_url", gif)
                }
                val response = ApiClient.apiService.replyToPost(postId, body)
                // A reply without a usable id counts as failure even when the HTTP call succeeded.
                val reply = response.body()?.data?.takeIf { isValidReply(it) }
                if (response.isSuccessful && response.body()?.success != false && reply != null) {
                    // The new reply goes to the top, and the post's reply count grows by one.
                    state.update {
                        it.copy(
                            post = it.post?.let { current -> current.copy(replyCount = current.replyCount() + 1) },
                            replies = (listOf(reply) + it.replies).distinctBy { item -> item.id },
                            isSending = false
                        )
                    }
                    onSent()
                } else {
                    state.update { it.copy(isSending = false, message = response.body()?.message ?: ErrorMessages.responseMessage(response)) }
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                state.update { it.copy(isSending = false, message = ErrorMessages.throwableMessage(exception)) }
            }
        }
    }

    /**
     * Uses the same optimistic pattern as toggleLikePost for the saved flag; the server may report
     * it under any of three keys.
     */
    fun toggleBookmark() {
        val post = state.value.post ?: return
        val wasSaved = post.isSaved
        viewModelScope.launch {
            val previous = state.value
            state.update { it.copy(post = post.copy(isSaved = !wasSaved)) }
            try {
                val response = if (wasSaved) {
                    ApiClient.apiService.removePostBookmark(post.id)
                } else {
                    ApiClient.apiService.bookmarkPost(post.id)
                }
                if (response.isSuccessful && response.body()?.success != false) {
                    val data = response.body()?.data
                    val saved = ResponseParser.toBoolean(data, "is_bookmarked", "bookmarked", "saved") ?: !wasSaved
                    state.update { state ->
                        state.post
                            ?.takeIf { it.id == post.id }
                            ?.let { state.copy(post = it.copy(isSaved = saved)) }
                            ?: state
                    }
                    state.value.post?.let(CommunityPostEvents::publish)
                } else {
                    state.value = previous
                    state.update { it.copy(message = response.body()?.message ?: ErrorMessages.responseMessage(response)) }
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                state.value = previous
                state.update { it.copy(message = ErrorMessages.throwableMessage(exception)) }
            }
        }
    }

    /**
     * Puts an outside text into message, the same slot that request errors use.
     */
    fun setError(message: String) {
        state.update { it.copy(message = message) }
    }

    /**
     * Clears only message; loading flags, replies and repliesError are kept.
     */
    fun resetState() {
        state.update { it.copy(message = null) }
    }

    /**
     * Deletes the shown post and leaves what follows to onDeleted; state is not changed on
     * success.
     */
    fun deletePost(onDeleted: () -> Unit) {
        val post = state.value.post ?: return
        // A blank id gets a fixed message and no request is made.
        val id = post.id.trim().takeIf(String::isNotBlank) ?: run {
            state.update { it.copy(message = "Nao foi possivel identificar esse post.") }
            return
        }
        viewModelScope.launch {
            state.update { it.copy(message = null) }
            try {
                val response = ApiClient.apiService.deletePost(id)
                val deleted = response.isSuccessful && response.body()?.success != false
                // A 404 means the post is already gone, so it is handled like a successful delete.
                if (deleted || response.code() == 404) {
                    onDeleted()
                } else {
                    state.update { it.copy(message = response.body()?.message ?: ErrorMessages.responseMessage(response)) }
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                state.update { it.copy(message = ErrorMessages.throwableMessage(exception)) }
            }
        }
    }

    /**
     * Removes a reply on the server, then locally; the local list is filtered by the trimmed id.
     */
    fun deleteReply(replyId: String) {
        val cleanReplyId = replyId.trim().takeIf(String::isNotBlank) ?: run {
            state.update { it.copy(message = "Nao foi possivel identificar essa resposta.") }
            return
        }
        viewModelScope.launch {
            state.update { it.copy(message = null) }
            try {
                val response = ApiClient.apiService.deleteReply(cleanReplyId)
                val deleted = response.isSuccessful && response.body()?.success != false
                // A 404 counts as deleted here as well. Example: replyCount 3 becomes 2, and at 0
                // it stays 0.
                if (deleted || response.code() == 404) {
                    state.update { it ->
                        it.copy(
                            post = it.post?.let { current -> current.copy(replyCount = (current.replyCount() - 1).coerceAtLeast(0)) },
                            replies = it.replies.filterNot { item -> item.id == cleanReplyId }
                        )
                    }
                } else {
                    state.update { it.copy(message = response.body()?.message ?: ErrorMessages.responseMessage(response)) }
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                state.update { it.copy(message = ErrorMessages.throwableMessage(exception)) }
            }
        }
    }

    /**
     * Reloads only when the sort differs and a post id is set. If the post is already shown,
     * loadPost takes its same-post path and keeps it on screen.
     */
    fun setSort(sort: String) {
        if (sort != state.value.sort && postId.isNotBlank()) loadPost(postId, sort)
    }

    /**
     * Decides whether more pages exist: an explicit hasMore wins, then totalPages, else a full
     * page suggests more. Example: page 2 of 3 gives true and page 3 of 3 gives false; without
     * pagination, 15 items give true and 14 give false.
     */
    private fun hasMorePages(pagination: Pagination?, itemCount: Int, page: Int): Boolean {
        pagination?.hasMore?.let { return it }
        pagination?.totalPages?.let { return page < it }
        return itemCount >= PAGE_SIZE
    }

    // Any failure while reading the id counts as an invalid reply.
    private fun isValidReply(post: CommunityPost): Boolean =
        runCatching { post.id.isNotBlank() }.getOrDefault(false)

    /**
     * Used for both the first page and later pages, so invalid entries never reach state.
     */
    private fun filterValidReplies(posts: List<CommunityPost>): List<CommunityPost> =
        posts.filter { isValidReply(it) }

    companion object {
        /**
         * Number of replies requested per page, also the full-page threshold in hasMorePages.
         */
        private const val PAGE_SIZE = 15
    }
}
