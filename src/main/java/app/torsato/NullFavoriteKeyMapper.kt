package app.torsato

/**
 * Maps every item to null.
 */
object NullFavoriteKeyMapper : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        // Ignores its argument, so any input, null included, yields null.
        return null
    }
}
