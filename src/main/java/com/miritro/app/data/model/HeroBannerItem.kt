/*
 * Holds the text, artwork URLs and playback source shown in one hero banner; only the chapter can
 * be left out at construction.
 */
package com.miritro.app.data.model

data class HeroBannerItem(
    val id: String,
    val title: String,
    val chapter: String = "",
    val backdropUrl: String,
    val posterUrl: String,
    val tagline: String,
    val year: String,
    val genre: String,
    val duration: String,
    val certificate: String,
    val streamUrl: String,
    val mediaItem: MediaItem
)
