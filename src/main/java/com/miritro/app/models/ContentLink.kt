/*
 * One content URL with optional server, quality, audio and type details.
 */
package com.miritro.app.models

data class ContentLink(
    val url: String,
    val server: String?,
    val quality: String?,
    val audio: String?,
    val type: String?
)
