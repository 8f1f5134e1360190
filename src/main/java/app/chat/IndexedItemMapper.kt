/*
 * Adapts an item mapper to index lookup; out-of-range indexes throw.
 */
package app.chat

class IndexedItemMapper(
    private val mapper: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = mapper(items[index])
}
