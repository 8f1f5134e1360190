/*
 * Saves a watch-history entry for title under "series", along with currentSeasonIndex of
 * seasonState and number; completed is inverted, so true is passed as false.
 */
package com.miritro.app.ui.screens.details

import j1.x2_2
import playback.WatchHistoryRepository

internal class SeriesStatusSyncCoroutine(
    private val title: String,
    private val number: Int,
    private val completed: Boolean,
    private val seasonState: x2_2,
) {
    suspend fun sync() {
        WatchHistoryRepository.saveProgress(
            title,
            "series",
            currentSeasonIndex(seasonState),
            number,
            !completed,
        )
    }
}
