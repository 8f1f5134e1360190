/*
 * Holds one timed piece of subtitle text, with start and end in milliseconds.
 */
package com.miritro.app.ui.player

data class SubtitleCue(
    val startMs: Long,
    val endMs: Long,
    val text: String
)
