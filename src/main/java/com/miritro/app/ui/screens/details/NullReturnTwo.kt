/*
 * Stateless object function that returns null for any argument.
 */
package com.miritro.app.ui.screens.details

object NullReturnTwo : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
