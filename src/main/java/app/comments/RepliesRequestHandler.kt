/*
 * Passes the given comment id straight to the view model's loadReplies.
 */
package app.comments

internal class RepliesRequestHandler(private val viewModel: CommentsViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = loadReplies(p1)
    fun loadReplies(commentId: String) { viewModel.loadReplies(commentId) }
}
