/*
 * Maps any item to a null key and ignores the item itself.
 */
package com.miritro.app.ui.player

internal class DefaultItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
