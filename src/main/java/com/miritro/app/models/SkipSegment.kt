package com.miritro.app.models

/** Segment bounds in milliseconds. */
data class SkipSegment(
    val startMs: Long,
    val endMs: Long,
    val confidence: Double? = null
)
