/*
 * Same as ListItemMapper: takes items[index] through transform and serves as an index function.
 */
package app.ui.premium

class ListItemMapper2(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    operator fun get(index: Int): Any? = transform(items[index])
    override operator fun invoke(p1: Int): Any? = get(p1)
}
