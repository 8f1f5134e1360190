/*
 * Same index-to-mapper(items[index]) lookup; an out-of-range index makes items[index] throw.
 */
package app.comments

class ListIndexMapperAlt(private val mapper: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    fun mapItem(index: Int): Any? = mapper(items[index])
    override fun invoke(p1: Int): Any? = mapItem(p1)
}
