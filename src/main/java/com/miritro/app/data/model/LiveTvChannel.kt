/*
 * Describes one live TV channel: its stream address, display details, current and next program
 * info, optional DRM license settings, request headers and fallback streams.
 */
package com.miritro.app.data.model

import java.io.Serializable

/**
 * Implements Serializable so instances can pass through Java serialization; every field except id,
 * name, logoUrl and streamUrl has a default value.
 */
data class LiveTvChannel(
    val id: String,
    val name: String,
    val logoUrl: String,
    val streamUrl: String,
    val category: String = "Entertainment",
    val language: String = "Hindi",
    val isHd: Boolean = true,
    val currentProgram: String = "Live Broadcast",
    val nextProgram: String = "",
    val programStartTime: String = "",
    val programEndTime: String = "",
    val programProgress: Float = 0.5f,
    val isDrm: Boolean = false,
    val licenseKey: String? = null,
    val licenseUrl: String? = null,
    val tvgId: String? = null,
    val userAgent: String = "",
    val referer: String = "",
    val quality: String = "HD",
    val backupStreams: List<String> = emptyList()
) : Serializable
