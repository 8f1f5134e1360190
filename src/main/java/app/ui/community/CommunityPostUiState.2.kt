/*
 * Immutable snapshot of one post screen: the post, loaded replies, per-request progress flags,
 * paging position, sort key and two separate error texts.
 */
package app.ui.community

import com.miritro.app.models.CommunityPost

data class CommunityPostUiState(
    val post: CommunityPost? = null,
    val replies: List<CommunityPost> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshingReplies: Boolean = false,
    val isSending: Boolean = false,
    val isLoadingMore: Boolean = false,
    val sort: String = "",
    val currentPage: Int = 0,
    val hasMore: Boolean = false,
    val repliesError: String? = null,
    val message: String? = null
)
