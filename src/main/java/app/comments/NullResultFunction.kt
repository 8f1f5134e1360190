/*
 * Single shared function that ignores its argument and always returns null.
 */
package app.comments

object NullResultFunction : (Any?) -> Nothing?
{
    override fun invoke(p1: Any?): Nothing? = null
}
