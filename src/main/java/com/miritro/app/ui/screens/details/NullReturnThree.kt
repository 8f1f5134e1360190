/*
 * Ignores its input and answers null on every invocation.
 */
package com.miritro.app.ui.screens.details

object NullReturnThree : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
