/*
 * Callback that ignores its argument and always returns null.
 */
package app.ui.premium

object NoOpCallback : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
