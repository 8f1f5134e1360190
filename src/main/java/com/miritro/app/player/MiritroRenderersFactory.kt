/*
 * Gives ExoPlayer an audio sink whose only processor is MusicPlayerManager.miritroAudioProcessor,
 * with float output forced off whatever enableFloatOutput requests.
 */
package com.miritro.app.player

import android.content.Context

import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink

class MiritroRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean
    ): AudioSink {
        return DefaultAudioSink.Builder(context)
            .setAudioProcessors(arrayOf(MusicPlayerManager.miritroAudioProcessor))
            .setEnableFloatOutput(false)
            .build()
    }
}
