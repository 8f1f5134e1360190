/*
 * A key function that returns null for whatever album it receives.
 */
package com.miritro.app.ui.music

import com.miritro.app.data.model.AlbumItem
import kotlin.jvm.internal.Lambda

object AllAlbumsSheetNoKey : Lambda<Nothing?>(1), Function1<AlbumItem, Nothing?> {
    override fun invoke(p1: AlbumItem): Nothing? = null
}
