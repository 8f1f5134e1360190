/*
 * Binds one item to onResumePlay, so a call with no arguments resumes that item.
 */
package com.miritro.app.ui.home

import com.miritro.app.data.model.ContinueWatchingItem

internal class ContinueWatchingResumeAction(
    private val onResumePlay: (ContinueWatchingItem) -> Unit,
    private val item: ContinueWatchingItem
) : Function0<Unit> {
    override fun invoke(): Unit = onResumePlay(item)
}
