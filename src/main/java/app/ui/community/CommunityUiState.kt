/*
 * Holds one immutable snapshot of the community screen's feed, trending, network, polls, search
 * results and message, each with its own loading or busy flags.
 */
package app.ui.community

import com.miritro.app.models.SocialNetworkData

/**
 * Defaults describe the first load: feed and trending start loading, paging starts at page 1 with
 * no more pages, and the filter is recent.
 */
data class CommunityUiState(
    val posts: List<CommunityPost> = emptyList(),
    val trending: List<TrendingPost> = emptyList(),
    val hotPosts: List<TrendingPost> = emptyList(),
    val network: SocialNetworkData? = null,
    val polls: List<CommunityPoll> = emptyList(),
    val isPollsLoading: Boolean = false,
    val isPollBusy: Boolean = false,
    val highlightPollId: String? = null,
    val chatUnreadCount: Int = 0,
    val isFeedLoading: Boolean = true,
    val isTrendingLoading: Boolean = true,
    val isNetworkLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isSending: Boolean = false,
    val currentPage: Int = 1,
    val hasMore: Boolean = false,
    val contentSearchResults: List<CommunitySearchResult> = emptyList(),
    val isContentSearchLoading: Boolean = false,
    val feedFilter: String = "recent",
    val message: String? = null
)
