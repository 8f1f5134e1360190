/*
 * Pairs a playback URL with headers and track names; each track list defaults to two entries.
 */
package com.miritro.app.data.model

data class StreamSource(
    val playUrl: String,
    val headers: Map<String, String> = emptyMap(),
    val audioTracks: List<String> = listOf("Hindi", "English"),
    val subtitleTracks: List<String> = listOf("English", "Off")
)
