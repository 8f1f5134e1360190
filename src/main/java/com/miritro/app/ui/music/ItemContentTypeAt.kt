/*
 * Turns an index into a content type by applying the per-item function to that list entry.
 */
package com.miritro.app.ui.music

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? = contentType.invoke(items[p1])
}
