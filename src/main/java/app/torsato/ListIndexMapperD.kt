/*
 * Turns an index into transform applied to that list element.
 */
package app.torsato

private class ListIndexMapperD<T, R>(
    private val list: List<T>,
    private val transform: T.() -> R,
) : (Int) -> R {
    override fun invoke(index: Int): R = list[index].transform()
}
