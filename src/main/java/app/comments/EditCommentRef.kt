/*
 * Two-string function object passing both arguments, in order, to the view model's editComment.
 */
package app.comments

internal class EditCommentRef(private val viewModel: CommentsViewModel) : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) = callEditComment(p1, p2)
    fun callEditComment(p1: String, p2: String) { viewModel.editComment(p1, p2) }
}
