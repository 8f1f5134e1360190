/*
 * Binds a post so that invoking it calls the view model's deleteReply with that post's id.
 */
package app.ui.community

import com.miritro.app.models.CommunityPost

class LikePostAction(private val viewModel: PostViewModel, private val post: CommunityPost) : () -> Unit {
    override operator fun invoke() = viewModel.deleteReply(post.id)
}
