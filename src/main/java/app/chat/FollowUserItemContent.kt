package app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.models.FollowUser

/**
 * Per-index list content for a follow request row, with accept and decline
 * actions bound to that request.
 */
internal class FollowUserItemContent(
    private val users: List<FollowUser>,
    private val viewModel: SocialViewModel,
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // The index must lie within users; each row's accept and decline actions capture that
        // row's own user.
        val user = users[index]
        renderFollowRequestItem(
            user = user,
            onAccept = FollowAction(viewModel, user),
            onDecline = UnfollowAction(viewModel, user),
        )
    }
}
