/*
 * Binds a fixed index to an index-taking callback, giving a no-argument action that calls the
 * callback with that index.
 */
package com.miritro.app.ui.screens.shots

internal class IndexedInvokeAction(
    private val block: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    fun invokeAtIndex() {
        block(index)
    }

    override fun invoke() = invokeAtIndex()
}
