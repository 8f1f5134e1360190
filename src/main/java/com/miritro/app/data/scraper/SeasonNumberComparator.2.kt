package com.miritro.app.data.scraper

import com.miritro.app.data.model.SeasonItem

internal class SeasonNumberComparator : Comparator<SeasonItem> {
    override fun compare(o1: SeasonItem, o2: SeasonItem): Int {
        val v1 = if (o1.seasonNumber == 0) 999 else o1.seasonNumber
        val v2 = if (o2.seasonNumber == 0) 999 else o2.seasonNumber
        return v1.compareTo(v2)
    }
}
