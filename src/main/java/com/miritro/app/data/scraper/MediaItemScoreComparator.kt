package com.miritro.app.data.scraper

import com.miritro.app.data.model.MediaItem

internal class MediaItemScoreComparator(private val qLower: String, private val effectiveKeywords: List<String>) : Comparator<MediaItem> {
    override fun compare(o1: MediaItem, o2: MediaItem): Int {
        val s1 = scoreItem(qLower, effectiveKeywords, o2)
        val s2 = scoreItem(qLower, effectiveKeywords, o1)
        return s1.compareTo(s2)
    }
}
