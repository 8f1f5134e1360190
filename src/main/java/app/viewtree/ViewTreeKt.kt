/*
 * Walks a view tree: descendants lazily in depth-first pre-order including the view itself, and
 * ancestors from the direct parent upward until null.
 */
package app.viewtree

import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

fun View.viewDescendants(): Sequence<View> = sequence {
    yield(this@viewDescendants)
    if (this@viewDescendants is ViewGroup) {
        for (child in viewChildren) yieldAll(child.viewDescendants())
    }
}

val View.viewParentFlow: Sequence<ViewParent>
    get() = generateSequence(parent, ViewParent::getParent)
