/*
 * Function that discards its argument and always yields null.
 */
package app.chat

internal object NoKeyFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
