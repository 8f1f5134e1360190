/*
 * Turns a per-item contentType function into a lookup by index into items.
 */
package com.miritro.app.ui.downloads

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
