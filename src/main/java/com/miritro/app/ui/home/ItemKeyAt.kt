/*
 * Turns a per-item key function into an index lookup; an out-of-range index throws.
 */
package com.miritro.app.ui.home

import kotlin.jvm.internal.Lambda

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
