/*
 * Orders seasons by ascending number but maps season 0 to 999, so 0, 2, 1 sorts to 1, 2, 0.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.SeasonItem

class MovieboxSeasonComparator : Comparator<SeasonItem> {
    override fun compare(s1: SeasonItem, s2: SeasonItem): Int {
        val val1 = if (s1.seasonNumber == 0) 999 else s1.seasonNumber
        val val2 = if (s2.seasonNumber == 0) 999 else s2.seasonNumber
        return compareValues(val1, val2)
    }
}
