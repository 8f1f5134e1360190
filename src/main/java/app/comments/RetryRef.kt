/*
 * Wraps the view model's retry call as a no-argument function object.
 */
package app.comments

internal class RetryRef(private val viewModel: CommentsViewModel) : () -> Unit {
    override fun invoke() = callRetry()
    fun callRetry() { viewModel.retry() }
}
