/*
 * Sorts seasons by ascending number, mapping season 0 to 999 so that it comes after the others.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.SeasonItem

object SeasonNumberOrderB : Comparator<SeasonItem> {
    override fun compare(a: SeasonItem, b: SeasonItem): Int {
        val valA = if (a.seasonNumber == 0) 999 else a.seasonNumber
        val valB = if (b.seasonNumber == 0) 999 else b.seasonNumber
        return valA.compareTo(valB)
    }
}
