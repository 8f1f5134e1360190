/*
 * Immutable screen state for one post and its replies; the defaults describe the first load: no
 * post yet, loading true, page 1, sort "recent", no more pages.
 */
package app.ui.community

import com.miritro.app.models.CommunityPost

data class CommunityPostUiState(
    val post: CommunityPost? = null,
    val replies: List<CommunityPost> = emptyList(),
    val isLoading: Boolean = true,
    val isRefreshingReplies: Boolean = false,
    val isSending: Boolean = false,
    val isLoadingMore: Boolean = false,
    val sort: String = "recent",
    val currentPage: Int = 1,
    val hasMore: Boolean = false,
    val repliesError: String? = null,
    val message: String? = null,
)
