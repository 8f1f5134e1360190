/*
 * Turns an index-and-item action into an index-only function by looking up the item.
 */
package app.ui.search

internal class IndexedItemInvoker<T>(
    private val action: Function2<Int, T, Any>,
    private val items: List<T>
) : (Int) -> Any {
    fun invokeWithItem(i: Int): Any {
        return action(i, items[i])
    }

    override fun invoke(i: Int): Any = invokeWithItem(i)
}
