/*
 * Returns keyOf for the item stored at the given index.
 */
package app.chat

internal class ItemKeyMapper(private val keyOf: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = keyOf(items[p1])
}
