/*
 * Single shared function whose every call returns null, whatever it is given.
 */
package com.miritro.app.ui.screens.details

object NullReturnOne : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
