/*
 * Ends a quality request that found no stream by clearing buffering and showing a toast, with its
 * own wording and a long toast for 4K.
 */
package com.miritro.app.ui.player

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

/** Shows a "stream not available" toast and resets buffering state. */
internal fun applyQualityUnavailable(quality: String, context: Context, isBuffering: MutableState<Boolean>) {
    isBuffering.value = false
    // Only the exact, case-sensitive labels "4K" and "2160p" count as 4K.
    val is4K = quality == "4K" || quality == "2160p"
    val message = if (is4K) "4K is not available for this content" else "$quality stream not available for this title"
    val duration = if (is4K) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    Toast.makeText(context, message, duration).show()
}
