/*
 * Content-type function that returns null for every item it receives.
 */
package com.miritro.app.ui.explore

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
