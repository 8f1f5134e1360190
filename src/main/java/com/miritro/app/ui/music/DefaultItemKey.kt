/*
 * A one-argument function that ignores its input and always returns null.
 */
package com.miritro.app.ui.music

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

object DefaultItemKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
