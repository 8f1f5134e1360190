/*
 * Wraps the view model's loadMore call as a no-argument function object.
 */
package app.comments

internal class LoadMoreRef(private val viewModel: CommentsViewModel) : () -> Unit {
    override fun invoke() = callLoadMore()
    fun callLoadMore() { viewModel.loadMore() }
}
