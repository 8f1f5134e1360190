/*
 * Renders one post per lazy-list index as a PostCard, wiring each card callback either to the view
 * model or to a supplied callback. Likes and follows go through the view model together with the
 * current search text, while bookmarks send only the post id. Reports run in the given coroutine
 * scope, and the result of submitPostReport is handed to setErrorMessage.
 */
package app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.models.CommunityPost
import j1.e6_2
import j1.z2_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

public class PollPostItemContent(
    @JvmField
    internal val posts: List<CommunityPost>,
    @JvmField
    internal val viewModel: CommunityViewModel,
    @JvmField
    internal val onTextForward: (String) -> Unit,
    @JvmField
    internal val onPostAction: (String) -> Unit,
    @JvmField
    internal val onPostClick: () -> Unit,
    @JvmField
    internal val onAction: (String, String) -> Unit,
    @JvmField
    internal val onAvatarClick: (String) -> Unit,
    @JvmField
    internal val scope: CoroutineScope,
    @JvmField
    internal val searchState: z2_2,
    @JvmField
    internal val playerState: e6_2,
    @JvmField
    internal val userState: z2_2,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        this.renderItem(itemScope, index)
    }

    @Composable
    fun renderItem(itemScope: LazyItemScope, index: Int) {
        // Throws if index is past the end of posts, so the list's item count must not exceed
        // posts.size.
        val post = this.posts[index]
        val onTextChanged: (String) -> Unit = {
            this.viewModel.toggleLike(it, getSearchText(this.searchState))
        }
        // Scans the list items linearly for the first one whose id equals post.pollId; if none
        // matches, poll is null.
        val poll = getListState(this.playerState).items.firstOrNull {
            it.id == post.pollId
        }
        PostCard(
            post,
            onTextChanged,
            this.onTextForward,
            this.onPostAction,
            this.onPostClick,
            this.onAction,
            poll,
            this.viewModel::votePoll,
            getUser(this.userState)?.id,
            this.onAvatarClick,
            { id ->
                this.viewModel.followFromSearch(id, getSearchText(this.searchState))
            },
            {
                this.viewModel.toggleBookmark(it)
            },
            { id, reason ->
                this.scope.launch {
                    // The labelled this is required because inside launch a plain this would refer
                    // to the coroutine scope, not this class.
                    this@PollPostItemContent.viewModel.setErrorMessage(submitPostReport(id, reason))
                }
            },
        )
    }
}
