/*
 * Suspending wrapper that delegates to YouTubeAudioEngine.stop.
 */
package com.miritro.app.player

suspend fun stopYouTubeEngine() {
    YouTubeAudioEngine.stop()
}
