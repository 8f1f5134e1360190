package com.miritro.app.data.scraper

import android.content.Context
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem

// TODO(The scraper engine: MiritroEngine, the catalog, and stand-ins for the sites it reads)
object MiritroEngine {
    fun init(context: Context) {}
    fun setOnAdminScraperAlert(callback: (type: String, domain: String, message: String) -> Unit) {}
    suspend fun syncDynamicScraperDomains(context: Context? = null) {}
    suspend fun fetchLiveHomeContent(forceRefresh: Boolean = false) {}
    fun isDirectPlayableMedia(url: String): Boolean = false
    fun getRealQualitiesForMedia(media: MediaItem): List<QualityOption> = emptyList()
    fun getSampleQualities(): List<QualityOption> = emptyList()
    fun getSeasonsForMedia(media: MediaItem): List<SeasonItem> = emptyList()
    fun inferIsSeries(title: String): Boolean = false
}
