package com.miritro.app.data.scraper

import com.miritro.app.data.model.MediaItem

internal suspend fun searchRogDeferredBody(q: String, effectiveKeywords: List<String>): List<MediaItem> {
    return MiritroEngine.searchSite(MiritroEngine.rogBaseUrl, q, effectiveKeywords)
}
