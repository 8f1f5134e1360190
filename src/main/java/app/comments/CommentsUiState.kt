/*
 * Comments screen state, defaulting to a first page still loading: comments, replies keyed by
 * parent id, ids whose replies are loading, paging and an optional message.
 */
package app.comments

import com.miritro.app.models.Comment

data class CommentsUiState(
    val comments: List<Comment> = emptyList(),
    val repliesByParent: Map<String, List<Comment>> = emptyMap(),
    val loadingReplies: Set<String> = emptySet(),
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val isSending: Boolean = false,
    val totalComments: Int = 0,
    val currentPage: Int = 1,
    val hasMore: Boolean = false,
    val message: String? = null,
)
