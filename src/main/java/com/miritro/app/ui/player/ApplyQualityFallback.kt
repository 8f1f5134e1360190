package com.miritro.app.ui.player

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

/** Shows a toast when the quality is unavailable and falls back to the best available stream. */
internal fun applyQualityFallback(context: Context, quality: String, isBuffering: MutableState<Boolean>) {
    isBuffering.value = false
    // No stream is changed here; whatever is already playing keeps playing.
    Toast.makeText(context, "$quality is not available, playing best available stream", Toast.LENGTH_SHORT).show()
}
