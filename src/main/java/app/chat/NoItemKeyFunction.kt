/*
 * Returns null for every input, whatever item is passed.
 */
package app.chat

internal object NoItemKeyFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
