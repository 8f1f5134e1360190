/*
 * Pairs an ExoPlayer with a Compose-observed message and a plain released flag that is not
 * observable.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.exoplayer.ExoPlayer

private class PlayerHolder(val player: ExoPlayer) {
    var message by mutableStateOf<String?>(null)
    var isReleased = false
}
