/*
 * Looks up items at the index and applies keyOf to it.
 */
package app.chat

internal class ItemLookupMapper(private val keyOf: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = keyOf(items[p1])
}
