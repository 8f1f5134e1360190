/*
 * Applies keyOf to whichever item sits at the given index.
 */
package app.chat

internal class ItemSelectMapper(private val keyOf: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = keyOf(items[p1])
}
