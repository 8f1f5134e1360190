/*
 * Function object that calls loadMore on the held view model each time it is invoked.
 */
package app.ui.community

class LoadMoreRef(private val vm: PostViewModel) : () -> Unit {
    override operator fun invoke() = vm.loadMore()
}
