/*
 * Always yields null for any argument, including null itself.
 */
package com.miritro.app.ui.screens.details

object NullReturnFour : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
