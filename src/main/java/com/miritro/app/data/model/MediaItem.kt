package com.miritro.app.data.model

/**
 * Only id and title are required. Every other field has a fixed default, so an item built without
 * rating or year still shows "8.5" and "2024".
 */
data class MediaItem(
    val id: String,
    val title: String,
    val posterUrl: String = "",
    val backdropUrl: String = "",
    val imdbId: String = "",
    val rating: String = "8.5",
    val year: String = "2024",
    val genres: List<String> = emptyList(),
    val isSeries: Boolean = false,
    val overview: String = "",
    val sourceSite: String = "MiriTro Originals",
    val targetUrl: String = "",

    // ── Premium OTT metadata ──
    val certificate: String = "A",                  // "U/A", "A", "U"
    val duration: String = "2h 15m",               // "2h 15m", "45m"
    val qualityBadge: String = "HD",                // "4K", "HD"
    val primaryGenre: String = "Action",           // "Action", "Drama", "Horror"
    val artists: List<String> = emptyList(),       // ["Artist 1", "Artist 2"]
    val director: String = "",                      // "Director Name"
    val qualityOptions: List<QualityOption> = emptyList() // Multi-Quality Selector
)
