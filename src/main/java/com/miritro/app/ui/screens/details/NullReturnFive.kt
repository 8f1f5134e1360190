/*
 * Function object that ignores its argument and always returns null.
 */
package com.miritro.app.ui.screens.details

object NullReturnFive : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
