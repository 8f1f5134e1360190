/*
 * Shared function object that ignores its argument and returns null.
 */
package app.torsato

private object NoOpHandler : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
