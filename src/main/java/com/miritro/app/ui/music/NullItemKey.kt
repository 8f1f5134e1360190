/*
 * Key function that returns null for every item, whatever its value.
 */
package com.miritro.app.ui.music

internal class NullItemKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Nothing? = null
}
