/*
 * Turns an index into keyOf of items at that index.
 */
package app.chat

internal class ItemIndexMapper(private val keyOf: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = keyOf(items[p1])
}
