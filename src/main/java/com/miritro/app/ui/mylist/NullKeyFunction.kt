/*
 * Key selector that ignores its item and always returns null.
 */
package com.miritro.app.ui.mylist

object NullKeyFunction : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
