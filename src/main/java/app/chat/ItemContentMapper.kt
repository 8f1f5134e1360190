/*
 * Maps a list index to keyOf of the item there.
 */
package app.chat

internal class ItemContentMapper(private val keyOf: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = keyOf(items[p1])
}
