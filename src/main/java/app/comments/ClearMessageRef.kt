/*
 * Wraps the view model's clearMessage call as a no-argument function object.
 */
package app.comments

internal class ClearMessageRef(private val viewModel: CommentsViewModel) : () -> Unit {
    override fun invoke() = callClearMessage()
    fun callClearMessage() { viewModel.clearMessage() }
}
