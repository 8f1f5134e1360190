package com.miritro.app.data.scraper

import com.miritro.app.data.model.MediaItem

internal suspend fun searchMbDeferredBody(q: String): List<MediaItem> {
    return MovieboxEngine.search(q)
}
