/*
 * Function object that passes each sort string it receives to the view model's changeSort.
 */
package app.ui.community

class SortChangeRef(private val vm: PostViewModel) : (String) -> Unit {
    override operator fun invoke(s: String) = vm.changeSort(s)
}
