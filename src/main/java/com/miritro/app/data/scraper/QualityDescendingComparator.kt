/*
 * Orders quality options highest resolution first by mapping each quality label to a number.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.QualityOption

/** Sorts quality options from the highest to the lowest resolution. */
internal class QualityDescendingComparator : Comparator<QualityOption> {
    override fun compare(a: QualityOption, b: QualityOption): Int {
        // The checks run top down, so "4K" maps to 2160, a label with none of the listed numbers,
        // such as "240p", counts as 360, and equal values compare as 0.
        val valA = when { a.quality.contains("2160") || a.quality.contains("4K", true) -> 2160; a.quality.contains("1080") -> 1080; a.quality.contains("720") -> 720; a.quality.contains("480") -> 480; else -> 360 }
        val valB = when { b.quality.contains("2160") || b.quality.contains("4K", true) -> 2160; b.quality.contains("1080") -> 1080; b.quality.contains("720") -> 720; b.quality.contains("480") -> 480; else -> 360 }
        return compareValues(valB, valA) // descending
    }
}
