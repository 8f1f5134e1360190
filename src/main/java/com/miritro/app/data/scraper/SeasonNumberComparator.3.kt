package com.miritro.app.data.scraper

import com.miritro.app.data.model.SeasonItem

/**
 * Sorts seasons in ascending seasonNumber order; equal numbers compare as equal.
 */
class SeasonNumberComparator : Comparator<SeasonItem> {
    override fun compare(a: SeasonItem, b: SeasonItem): Int =
        a.seasonNumber.compareTo(b.seasonNumber)
}
