/*
 * Ignores its argument and returns null for any item.
 */
package app.chat

internal object NoContentTypeFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
