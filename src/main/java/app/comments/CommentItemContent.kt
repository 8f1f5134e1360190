/*
 * Renders the comment at one list index as a card, looking up its replies and reply-loading flag
 * in the UI state and passing view-model actions as callbacks; canModify alone gates both replying
 * and deleting.
 */
package app.comments

import com.miritro.app.models.Comment
import com.miritro.app.models.User

import h0.e_2

import j1.e6_2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class CommentItemContent(
    private val comments: List<Comment>,
    private val user: User?,
    private val canModify: Boolean,
    private val viewModel: CommentsViewModel,
    private val state: e6_2<CommentsUiState>,
) {
    /**
     * index must lie within comments, or the lookup throws.
     */
    @Composable fun renderItem(scope: e_2, index: Int) {
        val comment = comments[index]
        val currentUserId = user?.id
        // A comment with no entry in repliesByParent gets an empty reply list, not null.
        val replies = getInputState(state).repliesByParent[comment.id] ?: emptyList()
        val isLoadingReplies = getInputState(state).loadingReplies.contains(comment.id)
        // Each callback is remembered keyed on viewModel, so the same wrapper objects are reused
        // across recompositions until viewModel changes.
        renderCommentCard(
            comment = comment,
            currentUserId = currentUserId,
            replies = replies,
            isLoadingReplies = isLoadingReplies,
            canPostReply = canModify,
            canDelete = canModify,
            onLike = remember(viewModel) { LikeCommentRef(viewModel) },
            onDelete = remember(viewModel) { DeleteCommentRef(viewModel) },
            onEdit = remember(viewModel) { EditCommentRef(viewModel) },
            onReply = remember(viewModel) { ReplyToCommentRef(viewModel) },
            onLoadReplies = remember(viewModel) { RepliesRequestHandler(viewModel) },
        )
    }
}
