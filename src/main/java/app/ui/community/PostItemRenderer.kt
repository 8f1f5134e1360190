/*
 * Renders one reply row of a lazy list. Given an index, it reads that reply, builds click handlers
 * bound to it and hands them to communityPostItem. Every row shares the view model, list state,
 * coroutine scope and navigation callbacks that the renderer holds. renderItem must run inside a
 * LazyItemScope composable, and i must be a valid index into replies.
 */
package app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.miritro.app.models.CommunityPost
import j1.x2_2
import j1.z2_2
import kotlinx.coroutines.CoroutineScope

class PostItemRenderer(private val replies: List<CommunityPost>, private val currentUserId: String?, private val repliesLabel: String, private val viewModel: PostViewModel, private val onSeerrClick: Boolean, private val onSeerrLoadMore: () -> Unit, private val seerrHasMore: Boolean, private val seerrLoadingMore: CoroutineScope, private val listState: LazyListState, private val requestVisibleSelection: z2_2, private val activeChipRect: (CommunityPost) -> Unit, private val onHide: (() -> Unit)?, private val openMediaProfile: (CommunityPost, String) -> Unit, private val onNavigateToUser: String, private val loadViewerPass: x2_2) {
    @Composable
    fun LazyItemScope.renderItem(i: Int) {
        val item = replies[i]
        // Keyed on the view model and the item, so this handler is rebuilt only when one of them
        // changes, not on every recomposition.
        val target = remember(viewModel, item) { DeletePostAction(viewModel, item) }
        val onLongClick = remember(onSeerrClick, onSeerrLoadMore, seerrHasMore, seerrLoadingMore, listState, requestVisibleSelection, item) { UserClickAction(item, onSeerrClick, onSeerrLoadMore, seerrHasMore, seerrLoadingMore, listState, requestVisibleSelection, loadViewerPass) }
        // Rebuilt only when the action, the item or the user id changes.
        val onItemLongClick = remember(openMediaProfile, item, onNavigateToUser) { ActionDispatcher(openMediaProfile, item, onNavigateToUser) }
        val onNavigateToPost = remember(viewModel, item) { LikePostAction(viewModel, item) }
        communityPostItem(item, currentUserId, repliesLabel, target, onLongClick, activeChipRect, onHide, onItemLongClick, onNavigateToPost)
    }
}
