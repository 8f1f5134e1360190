/*
 * Index-to-value function returning keyOf of the item at that index.
 */
package app.chat

internal class ItemTypeMapper(private val keyOf: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = keyOf(items[p1])
}
