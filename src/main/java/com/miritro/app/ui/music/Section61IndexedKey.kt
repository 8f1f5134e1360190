/*
 * Builds the key for an index by passing the index and its list entry to the two-argument key
 * function.
 */
package com.miritro.app.ui.music

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class Section61IndexedKey(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<Any?>,
) : Lambda<Any>(1), Function1<Int, Any> {

    override fun invoke(p1: Int): Any = key.invoke(p1, items[p1])
}
