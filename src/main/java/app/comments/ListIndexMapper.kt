/*
 * Maps each called index to mapper(items[index]), evaluated anew on every call.
 */
package app.comments

class ListIndexMapper(private val mapper: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    fun mapItem(index: Int): Any? = mapper(items[index])
    override fun invoke(p1: Int): Any? = mapItem(p1)
}
