/*
 * Returns the selector's result for the item at index i; an index outside the list throws.
 */
package app.ui.community

class IndexedListAccessor<T>(private val selector: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? = selector(items[i])
}
