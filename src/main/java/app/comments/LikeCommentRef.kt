/*
 * Forwards its single string argument unchanged to the view model's likeComment.
 */
package app.comments

internal class LikeCommentRef(private val viewModel: CommentsViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = callLikeComment(p1)
    fun callLikeComment(p1: String) { viewModel.likeComment(p1) }
}
