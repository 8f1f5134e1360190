/*
 * Holds one immutable snapshot of the comment screen: the top-level comments, replies cached per
 * parent id, which reply lists are loading, paging progress and one pending message.
 */
package app.comments

import com.miritro.app.models.Comment

data class CommentsUiState(
    val comments: List<Comment> = emptyList(),
    val repliesByParent: Map<String, List<Comment>> = emptyMap(),
    val loadingReplies: Set<String> = emptySet(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isSending: Boolean = false,
    val totalComments: Int = 0,
    val currentPage: Int = 0,
    val hasMore: Boolean = false,
    val message: String? = null
)
