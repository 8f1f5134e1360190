/*
 * Function value that discards its argument and always returns null.
 */
package app.ui.community

public object NullResultFunctionB : (Any?) -> Nothing? {
    override operator fun invoke(any: Any?): Nothing? = null
}
