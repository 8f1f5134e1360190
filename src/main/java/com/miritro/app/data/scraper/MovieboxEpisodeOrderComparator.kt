/*
 * Sorts episodes by episodeNumber, smallest first, through compareValues; tied numbers give zero.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.EpisodeItem

class MovieboxEpisodeOrderComparator : Comparator<EpisodeItem> {
    override fun compare(e1: EpisodeItem, e2: EpisodeItem): Int {
        return compareValues(e1.episodeNumber, e2.episodeNumber)
    }
}
