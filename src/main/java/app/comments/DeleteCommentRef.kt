/*
 * Forwards its single string argument unchanged to the view model's deleteComment.
 */
package app.comments

internal class DeleteCommentRef(private val viewModel: CommentsViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = callDeleteComment(p1)
    fun callDeleteComment(p1: String) { viewModel.deleteComment(p1) }
}
