package com.miritro.app.data.scraper

import com.miritro.app.data.model.MediaItem
import kotlinx.coroutines.Deferred

internal suspend fun searchMbListBody(mbDeferred: Deferred<List<MediaItem>>): List<MediaItem> {
    return mbDeferred.await()
}
