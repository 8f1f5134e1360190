package com.miritro.app.ui.explore

import com.miritro.app.data.model.MediaItem
import kotlin.comparisons.compareValues

/** Sorts titles that start with the query ahead of the others. */
class TitleMatchComparator(private val q: String) : Comparator<MediaItem?> {
    /**
     * Items that start with the query sort first; ties return 0, so a stable sort keeps their
     * order. Both items must be non-null.
     */
    override fun compare(a: MediaItem?, b: MediaItem?): Int = compareValues(
        b!!.title.startsWith(q, ignoreCase = true),
        a!!.title.startsWith(q, ignoreCase = true),
    )
}
