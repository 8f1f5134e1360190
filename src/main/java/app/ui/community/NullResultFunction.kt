/*
 * Function value that ignores its argument and always returns null.
 */
package app.ui.community

public object NullResultFunction : (Any?) -> Nothing? {
    override operator fun invoke(any: Any?): Nothing? = null
}
