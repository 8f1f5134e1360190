/*
 * Turns a per-item content-type function into a per-index one by looking up items[index]; indices
 * outside the list throw.
 */
package com.miritro.app.ui.home

import kotlin.jvm.internal.Lambda

class ContinueWatchingRowItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
