/*
 * Turns an index into a key by applying the per-item key function to that list entry.
 */
package com.miritro.app.ui.music

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Lambda<Any>(1), Function1<Int, Any> {

    override fun invoke(p1: Int): Any = key.invoke(items[p1])
}
