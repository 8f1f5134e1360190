/*
 * Describes one selectable stream quality with its size, URLs and server label.
 */
package com.miritro.app.data.model

data class QualityOption(
    val quality: String,
    val size: String,
    val streamUrl: String,
    val intermediateUrl: String = "",
    val serverName: String = "Ultra High Speed Server"
)
