package com.miritro.app.data.scraper

import com.miritro.app.data.model.HeroBannerItem
import com.miritro.app.data.model.MediaItem

/**
 * Home screen content gathered from the scraper sources.
 */
data class LiveHomeData(
    val heroBanners:       List<HeroBannerItem>,
    val trendingBollywood: List<MediaItem>,
    val trendingTollywood: List<MediaItem> = emptyList(),
    val trendingPunjabi:   List<MediaItem> = emptyList(),
    val trendingHollywood: List<MediaItem>,
    val trendingNow:       List<MediaItem>,
    val popularMovies:     List<MediaItem>,
    val webSeries:         List<MediaItem>,
    val topIndian10:       List<MediaItem> = emptyList(),
    /** "Newly Released in 2026" list */
    val newlyReleased2026: List<MediaItem> = emptyList(),
    /** Hero banners per scraper source */
    val vegamoviesBanners: List<HeroBannerItem> = emptyList(),
    val rogmoviesBanners:  List<HeroBannerItem> = emptyList(),
    /** Per-source "Newly Released" lists */
    val vegamoviesNewlyReleased: List<MediaItem> = emptyList(),
    val rogmoviesNewlyReleased:  List<MediaItem> = emptyList(),
)
