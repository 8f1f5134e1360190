/*
 * Yields a null content type for any index; reading the entry makes out-of-range indexes throw.
 */
package com.miritro.app.ui.music

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class Section56IndexedContentType(
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? {
        items[p1]
        return null
    }
}
