/*
 * Turns a per-item content-type function into an index lookup; an out-of-range index throws.
 */
package com.miritro.app.ui.home

import kotlin.jvm.internal.Lambda

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
