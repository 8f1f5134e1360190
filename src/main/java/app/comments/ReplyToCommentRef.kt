/*
 * Two-string function object passing both arguments, in order, to the view model's replyToComment.
 */
package app.comments

internal class ReplyToCommentRef(private val viewModel: CommentsViewModel) : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) = callReplyToComment(p1, p2)
    fun callReplyToComment(p1: String, p2: String) { viewModel.replyToComment(p1, p2) }
}
