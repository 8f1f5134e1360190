/*
 * Wraps a list as an index function that only reads the element at that index, so a bad index
 * throws. It always returns null.
 */
package com.miritro.app.ui.screens.shots

class IndexProbe(
    private val items: List<Any?>,
) : (Int) -> Any? {
    fun probeItemAt(index: Int) {
        items[index]
    }

    override fun invoke(index: Int): Any? {
        probeItemAt(index)
        return null
    }
}
