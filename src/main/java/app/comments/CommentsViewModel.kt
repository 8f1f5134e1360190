/*
 * Keeps the comment thread for one movie or series in a single state flow and changes it only
 * through copy-based updates, so the UI always observes a whole snapshot. selectContent sets the
 * content type and id that every later request uses, then fetchComments loads page one. loadMore
 * appends later pages through the same tracked fetch job. Likes, replies, edits and deletions call
 * the API and then patch the cached lists in place through transformComment, insertReply and
 * removeCommentFromState. Errors are not thrown to callers; they are written to message, which the
 * UI clears with clearError.
 */
package app.comments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth2.ApiClient
import app.errormessages.ErrorMessages
import com.miritro.app.models.Comment
import com.miritro.app.models.CommentRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CommentsViewModel : ViewModel() {
    private val state = MutableStateFlow(CommentsUiState())
    /**
     * This is a read-only view. Writes go through state.update, which applies each change to the
     * latest snapshot, so concurrent coroutines do not overwrite each other's fields.
     */
    val uiState: StateFlow<CommentsUiState> = state
    private var contentType = "movie"
    /**
     * It stays empty until selectContent runs, and fetchComments refuses to request while it is
     * blank.
     */
    private var contentId = ""
    /**
     * Only the page fetch is tracked, so a new fetch can cancel the previous one. Like, reply,
     * edit and delete coroutines run untracked.
     */
    private var fetchJob: Job? = null

    fun selectContent(type: String, id: String) {
        val normalizedType = normalizeContentType(type)
        // Reselecting the same content does nothing when idle, but it restarts the fetch while one
        // is still loading.
        if (contentType == normalizedType && contentId == id && !state.value.isLoading) return
        // Switching content drops the list, the paging values and the cached replies, so the old
        // thread never shows under the new id. message, isSending and loadingReplies are kept.
        if (contentType != normalizedType || contentId != id) {
            val fresh = CommentsUiState()
            state.update {
                it.copy(
                    comments = fresh.comments,
                    totalComments = fresh.totalComments,
                    currentPage = fresh.currentPage,
                    hasMore = fresh.hasMore,
                    repliesByParent = fresh.repliesByParent
                )
            }
        }
        contentType = normalizedType
        contentId = id
        fetchComments(page = 1, append = false, clearOnStart = true)
    }

    /**
     * This always shows the full loading state, even when comments are already on screen; reload
     * differs by showing it only when the list is empty.
     */
    fun refresh() = fetchComments(page = 1, append = false, clearOnStart = true)

    fun loadMore() {
        val current = state.value
        // It refuses when no further page is expected or any fetch is running, so the same page is
        // not requested twice. For example, currentPage 2 with hasMore true requests page 3.
        if (!current.hasMore || current.isLoadingMore || current.isLoading || fetchJob?.isActive == true) return
        fetchComments(page = current.currentPage + 1, append = true, clearOnStart = false)
    }

    fun submitComment(text: String, onSuccess: () -> Unit) {
        val body = text.trim()
        if (body.isBlank()) return
        viewModelScope.launch {
            state.update { it.copy(isSending = true, message = null) }
            try {
                val response = ApiClient.apiService.addComment(
                    CommentRequest(contentType = contentType, contentId = contentId, content = body)
                )
                // A missing body or a missing success flag counts as success. Only an explicit
                // success=false or an unsuccessful HTTP status is treated as a failure.
                if (response.isSuccessful && response.body()?.success != false) {
                    onSuccess()
                    // This reloads page one without clearOnStart, so the current list stays
                    // visible until the new first page replaces it. Pages appended earlier are
                    // dropped by that replacement.
                    fetchComments(page = 1, append = false, clearOnStart = false)
                } else {
                    state.update { it.copy(message = ErrorMessages.translateMessage(response.body()?.message ?: ErrorMessages.errorBodyMessage(response), "Nao foi possivel enviar o comentario.")) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                state.update { it.copy(message = error.commentErrorMessage()) }
            } finally {
                // This runs on success, failure and cancellation, so isSending is reset whatever
                // the outcome.
                state.update { it.copy(isSending = false) }
            }
        }
    }

    fun toggleLike(commentId: String) {
        viewModelScope.launch {
            try {
                // The like status is read from the cached snapshot before the request, checking
                // top-level comments first and then loaded replies. An unknown id counts as not
                // liked and gets a like call.
                val current = findCommentById(commentId)
                val wasLiked = current?.isLikedByUser == true
                val response = if (wasLiked) {
                    ApiClient.apiService.unlikeComment(commentId)
                } else {
                    ApiClient.apiService.likeComment(commentId)
                }
                if (response.isSuccessful && response.body()?.success != false) {
                    val result = response.body()?.data
                    // The server's liked flag wins when present; otherwise the previous state is
                    // flipped. Both like fields receive the same value.
                    transformComment(commentId) { comment ->
                        val targetLiked = result?.liked ?: !wasLiked
                        // Without a server count, adjust the comment's own count by one
                        val targetCount = result?.likesCount ?: maxOf(0, (comment.likesCount ?: 0) + if (targetLiked) 1 else -1)
                        comment.copy(isLiked = targetLiked, userLiked = targetLiked, likesCount = targetCount)
                    }
                } else {
                    state.update { it.copy(message = ErrorMessages.responseMessage(response)) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                state.update { it.copy(message = ErrorMessages.throwableMessage(error)) }
            }
        }
    }

    fun addComment(commentId: String, text: String) {
        val body = text.trim()
        if (body.isBlank()) return
        // A non-numeric id yields a null parentId, so the request then carries no parent.
        val targetParentId = commentId.toIntOrNull()
        viewModelScope.launch {
            try {
                val response = ApiClient.apiService.addComment(
                    CommentRequest(
                        contentType = contentType,
                        contentId = contentId,
                        content = body,
                        parentId = targetParentId
                    )
                )
                if (response.isSuccessful && response.body()?.success != false) {
                    val created = response.body()?.data?.comment
                    // A returned comment is inserted locally. Without one, the replies are
                    // refetched with force so the cache guard in loadReplies does not skip the
                    // request.
                    if (created != null) insertReply(parentId = commentId, reply = created)
                    else loadReplies(commentId, force = true)
                } else {
                    state.update { it.copy(message = ErrorMessages.translateMessage(response.body()?.message ?: ErrorMessages.errorBodyMessage(response), "Nao foi possivel enviar a resposta.")) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                state.update { it.copy(message = error.commentErrorMessage()) }
            }
        }
    }

    fun loadReplies(commentId: String, force: Boolean = false) {
        val current = state.value
        // Without force, a parent whose replies are loading or already cached is skipped, so
        // expanding a thread twice makes only one request.
        if (!force && (commentId in current.loadingReplies || current.repliesByParent.containsKey(commentId))) return
        viewModelScope.launch {
            // Marking the id lets the UI show a loader for each parent, and the finally block
            // unmarks it whatever the outcome.
            state.update { it.copy(loadingReplies = it.loadingReplies + commentId, message = null) }
            try {
                val response = ApiClient.apiService.getCommentReplies(commentId)
                if (response.isSuccessful && response.body()?.success != false) {
                    val replies = response.body()?.data?.replies.orEmpty()
                    // This replaces the whole cached list for this parent. When the body has no
                    // replies it caches an empty list, which also stops later unforced loads.
                    state.update { it.copy(repliesByParent = it.repliesByParent + (commentId to replies)) }
                } else {
                    state.update { it.copy(message = ErrorMessages.responseMessage(response)) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                state.update { it.copy(message = ErrorMessages.throwableMessage(error)) }
            } finally {
                state.update { it.copy(loadingReplies = it.loadingReplies - commentId) }
            }
        }
    }

    fun editComment(commentId: String, text: String) {
        val body = text.trim()
        if (body.isBlank()) return
        viewModelScope.launch {
            try {
                val response = ApiClient.apiService.editComment(commentId, mapOf("text" to body))
                if (response.isSuccessful && response.body()?.success != false) {
                    val updated = response.body()?.data?.comment
                    // Fields the server omits keep their cached values. The exception is text,
                    // which falls back to the locally trimmed body.
                    transformComment(commentId) { existing ->
                        existing.copy(
                            text = updated?.text ?: body,
                            content = updated?.content ?: existing.content,
                            likesCount = updated?.likesCount ?: existing.likesCount,
                            userLiked = updated?.userLiked ?: existing.userLiked,
                            isLiked = updated?.isLiked ?: existing.isLiked
                        )
                    }
                    state.update { it.copy(message = "Comentario atualizado.") }
                } else {
                    state.update { it.copy(message = ErrorMessages.translateMessage(response.body()?.message ?: ErrorMessages.errorBodyMessage(response), "Nao foi possivel editar o comentario.")) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                state.update { it.copy(message = error.commentErrorMessage()) }
            }
        }
    }

    fun deleteComment(commentId: String) {
        viewModelScope.launch {
            try {
                val response = ApiClient.apiService.deleteComment(commentId)
                if (response.isSuccessful && response.body()?.success != false) {
                    // The comment is removed locally without a refetch, and removeCommentFromState
                    // adjusts the parent's reply count.
                    removeCommentFromState(commentId)
                } else {
                    state.update { it.copy(message = ErrorMessages.responseMessage(response)) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                state.update { it.copy(message = ErrorMessages.throwableMessage(error)) }
            }
        }
    }

    private fun fetchComments(page: Int, append: Boolean, clearOnStart: Boolean) {
        // Without a content id no request is made, and the loading flags are cleared so no loader
        // stays visible.
        if (contentId.isBlank()) {
            state.update { it.copy(isLoading = false, isLoadingMore = false, message = "Conteudo invalido para comentarios.") }
            return
        }
        // Cancelling the prior job keeps a slow earlier response, such as a page for the previous
        // content, from overwriting the newer result.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            // Appending shows only the bottom loader. A page-one fetch shows the full loader only
            // when clearOnStart is set, so the refresh after a send stays quiet.
            if (append) state.update { it.copy(isLoadingMore = true, message = null) }
            else state.update { it.copy(isLoading = clearOnStart, isLoadingMore = false, message = null) }
            try {
                // Pages hold ten comments, and the last fallback in resolvedHasMore compares
                // against the same 10.
                val response = ApiClient.apiService.getComments(
                    contentType = contentType,
                    id = contentId,
                    page = page,
                    limit = 10
                )
                if (response.isSuccessful && response.body()?.success != false) {
                    val data = response.body()
                    val newComments = data?.data?.comments.orEmpty()
                    // Paging data may come at the top level or nested under data, and the
                    // top-level meta wins.
                    val meta = data?.meta ?: data?.data?.pagination
                    val total = meta?.total
                    val totalPages = meta?.totalPages

                    state.update { current ->
                        val mergedComments = if (append) current.comments + newComments else newComments
                        // Without a server total, an append keeps the previous total and a first
                        // page counts only its own items. For example, a first page of 7 comments
                        // gives a total of 7.
                        val apiTotal = total ?: if (append) current.totalComments else newComments.size
                        val resolvedPage = meta?.page ?: page
                        // Prefer the page count, then the total, else assume more after a full page
                        val resolvedHasMore = when {
                            // For example, totalPages 3 and page 2 give hasMore true. A total of
                            // 25 with 20 merged comments gives true. With neither value, a page of
                            // 10 gives true and a page of 7 gives false.
                            totalPages != null && totalPages > 0 -> resolvedPage < totalPages
                            total != null -> mergedComments.size < total
                            else -> newComments.size >= 10
                        }
                        current.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            comments = mergedComments,
                            totalComments = apiTotal,
                            currentPage = resolvedPage,
                            hasMore = resolvedHasMore,
                            message = null
                        )
                    }
                } else {
                    state.update { it.copy(isLoading = false, isLoadingMore = false, message = ErrorMessages.responseMessage(response)) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                state.update { it.copy(isLoading = false, isLoadingMore = false, message = ErrorMessages.throwableMessage(error)) }
            }
        }
    }

    fun clearError() = state.update { it.copy(message = null) }

    /**
     * The full loader appears only when nothing is on screen yet, otherwise the list stays visible
     * while page one reloads.
     */
    fun reload() = fetchComments(page = 1, append = false, clearOnStart = state.value.comments.isEmpty())

    private fun normalizeContentType(value: String): String {
        // Matching ignores case: serie, series and tv map to series, and every other value becomes
        // movie.
        return when (value.lowercase()) {
            "serie", "series", "tv" -> "series"
            else -> "movie"
        }
    }

    private fun removeCommentFromState(commentId: String) {
        state.update { current ->
            val removedParentId = current.repliesByParent.entries.firstOrNull { (_, replies) -> replies.any { it.id == commentId } }?.key
            val nextRepliesByParent = current.repliesByParent.mapValues { (_, replies) ->
                replies.filterNot { it.id == commentId }
            }
            // The id is also dropped from the top-level comments, since it may belong to either
            // list.
            val nextComments = current.comments.filterNot { it.id == commentId }.map { comment ->
                if (comment.id == removedParentId) {
                    comment.copy(repliesCount = maxOf(0, (comment.repliesCount ?: 0) - 1))
                } else {
                    comment
                }
            }
            current.copy(
                comments = nextComments,
                repliesByParent = nextRepliesByParent
            )
        }
    }

    private fun transformComment(commentId: String, transform: (Comment) -> Comment) {
        state.update { current ->
            val nextComments = current.comments.map { comment ->
                if (comment.id == commentId) transform(comment) else comment
            }
            // The id is patched wherever it appears, at the top level or inside any reply list, so
            // a comment cached in both places stays in step.
            val nextRepliesByParent = current.repliesByParent.mapValues { (_, replies) ->
                replies.map { reply -> if (reply.id == commentId) transform(reply) else reply }
            }
            current.copy(
                comments = nextComments,
                repliesByParent = nextRepliesByParent
            )
        }
    }

    private fun insertReply(parentId: String, reply: Comment) {
        state.update { current ->
            val existingReplies = current.repliesByParent[parentId].orEmpty()
            // distinctBy keeps the first occurrence, so a reply that is already cached keeps its
            // cached copy.
            val nextRepliesByParent = current.repliesByParent + (parentId to (existingReplies + reply).distinctBy { it.id })
            val nextComments = current.comments.map { comment ->
                if (comment.id == parentId) {
                    // With no server count, the size of the cached list is the base. For example,
                    // a null count with 2 cached replies gives 3, and a count of 5 gives 6.
                    comment.copy(repliesCount = (comment.repliesCount ?: existingReplies.size) + 1)
                } else {
                    comment
                }
            }
            current.copy(
                comments = nextComments,
                repliesByParent = nextRepliesByParent,
                message = null
            )
        }
    }

    private fun findCommentById(commentId: String): Comment? {
        val current = state.value
        // A top-level match is returned before any reply with the same id.
        return current.comments.firstOrNull { it.id == commentId }
            ?: current.repliesByParent.values.flatten().firstOrNull { it.id == commentId }
    }

    private fun Exception.commentErrorMessage(): String {
        val messageText = message.orEmpty()
        // Markers are matched anywhere in the exception text, ignoring case. Any other text falls
        // back to the shared throwable message.
        return when {
            messageText.contains("too_fast", ignoreCase = true) -> "Aguarde antes de comentar novamente."
            messageText.contains("CONTENT_MODERATED", ignoreCase = true) -> "Conteudo nao permitido."
            else -> ErrorMessages.throwableMessage(this)
        }
    }
}
