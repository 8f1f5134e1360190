/*
 * Supplies one shared content-type function that gives null for any item.
 */
package com.miritro.app.ui.explore

internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
