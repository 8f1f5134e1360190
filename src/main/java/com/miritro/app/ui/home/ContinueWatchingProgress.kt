/*
 * Supplies the item's progressFraction as a Float, read again on every call.
 */
package com.miritro.app.ui.home

import com.miritro.app.data.model.ContinueWatchingItem

internal class ContinueWatchingProgress(
    private val item: ContinueWatchingItem
) : Function0<Float> {
    override fun invoke(): Float = item.progressFraction
}
