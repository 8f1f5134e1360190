/*
 * Ranks seasons in ascending order with season 0 treated as 999, placing it after the numbered
 * seasons; a real season 999 ties with it.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.SeasonItem

class SeasonNumberComparator : Comparator<SeasonItem> {
    override fun compare(a: SeasonItem, b: SeasonItem): Int {
        val seasonA = if (a.seasonNumber == 0) 999 else a.seasonNumber
        val seasonB = if (b.seasonNumber == 0) 999 else b.seasonNumber
        return seasonA.compareTo(seasonB)
    }
}
