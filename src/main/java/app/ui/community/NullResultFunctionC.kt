/*
 * Function value that ignores any argument and always yields null.
 */
package app.ui.community

public object NullResultFunctionC : (Any?) -> Nothing? {
    override operator fun invoke(any: Any?): Nothing? = null
}
