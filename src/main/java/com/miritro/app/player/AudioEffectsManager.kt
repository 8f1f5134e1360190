/*
 * Keeps the selected audio effect as Compose state and pushes it into playback. applyEffect sets
 * the matching DspMode on miritroAudioProcessor, resets the attached player's speed and pitch to
 * 1.0, and keeps the platform BassBoost, Equalizer and Virtualizer disabled. attachPlayer must run
 * first with a player and a positive audio session id; it builds those three platform effects on
 * that session and reuses them while the id stays the same. releaseEffects frees them and clears
 * the fields, so the next attachPlayer recreates them.
 */
package com.miritro.app.player

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer

/**
 * ইফেক্ট বদলানো হয় MiritroAudioProcessor-এর DSP mode দিয়ে;
 * সিস্টেমের BassBoost, Equalizer ও Virtualizer বন্ধ রাখা হয়।
 */
object AudioEffectsManager {

    /**
     * Assigned from outside; while it is null, effect changes only update currentEffect and the
     * playback parameters.
     */
    var miritroAudioProcessor: MiritroAudioProcessor? = null
    private var bassBoost: BassBoost? = null
    private var equalizer: Equalizer? = null
    private var virtualizer: Virtualizer? = null
    /**
     * Zero means no session is attached; attachPlayer rejects ids of zero or below, so a real
     * session never matches it.
     */
    private var currentSessionId: Int = 0
    private var weakExoPlayer: ExoPlayer? = null

    // Current effect state
    var currentEffect by mutableStateOf(AudioEffectType.NORMAL)
        private set

    fun attachPlayer(player: ExoPlayer, sessionId: Int) {
        weakExoPlayer = player
        // The player is stored even for an invalid id, but no effects are built and the current
        // mode is not reapplied.
        if (sessionId <= 0) return
        // If the session is unchanged and all three effects exist, the effect is only reapplied.
        // If any constructor failed, the session is rebuilt on every call.
        if (sessionId == currentSessionId && bassBoost != null && equalizer != null && virtualizer != null) {
            applyEffect(currentEffect)
            return
        }
        currentSessionId = sessionId
        releaseEffects()

        try {
            // Each effect is built in its own try with priority 0 and starts disabled, so one
            // unsupported effect still leaves the others.
            bassBoost = BassBoost(0, sessionId).apply {
                setEnabled(false)
            }
        } catch (e: Exception) {
            Log.e("AudioEffectsManager", "BassBoost init error: ${e.message}")
        }

        try {
            equalizer = Equalizer(0, sessionId).apply {
                setEnabled(false)
            }
        } catch (e: Exception) {
            Log.e("AudioEffectsManager", "Equalizer init error: ${e.message}")
        }

        try {
            virtualizer = Virtualizer(0, sessionId).apply {
                setEnabled(false)
            }
        } catch (e: Exception) {
            Log.e("AudioEffectsManager", "Virtualizer init error: ${e.message}")
        }

        // A new session inherits the stored selection.
        applyEffect(currentEffect)
    }

    fun setEffect(effect: AudioEffectType) {
        currentEffect = effect
        applyEffect(effect)
    }

    /**
     * Setting miritroAudioProcessor does not push a mode by itself; this call does.
     */
    fun reapplyCurrentEffect() {
        applyEffect(currentEffect)
    }

    /**
     * The branches differ only in the DspMode they set. Null targets are skipped and any exception
     * is dropped.
     */
    private fun applyEffect(effect: AudioEffectType) {
        when (effect) {
            AudioEffectType.NORMAL -> {
                miritroAudioProcessor?.currentMode = MiritroAudioProcessor.DspMode.NORMAL
                try { weakExoPlayer?.playbackParameters = PlaybackParameters(1.0f, 1.0f) } catch (e: Exception) { }
                try {
                    bassBoost?.setEnabled(false)
                    virtualizer?.setEnabled(false)
                    equalizer?.setEnabled(false)
                } catch (e: Exception) { }
            }

            AudioEffectType.BASS_BOOST -> {
                miritroAudioProcessor?.currentMode = MiritroAudioProcessor.DspMode.BASS_BOOST
                try { weakExoPlayer?.playbackParameters = PlaybackParameters(1.0f, 1.0f) } catch (e: Exception) { }
                try {
                    bassBoost?.setEnabled(false)
                    virtualizer?.setEnabled(false)
                    equalizer?.setEnabled(false)
                } catch (e: Exception) { }
            }

            AudioEffectType.LO_FI -> {
                miritroAudioProcessor?.currentMode = MiritroAudioProcessor.DspMode.LO_FI
                try { weakExoPlayer?.playbackParameters = PlaybackParameters(1.0f, 1.0f) } catch (e: Exception) { }
                try {
                    bassBoost?.setEnabled(false)
                    virtualizer?.setEnabled(false)
                    equalizer?.setEnabled(false)
                } catch (e: Exception) { }
            }

            AudioEffectType.AUDIO_8D -> {
                miritroAudioProcessor?.currentMode = MiritroAudioProcessor.DspMode.AUDIO_8D
                try { weakExoPlayer?.playbackParameters = PlaybackParameters(1.0f, 1.0f) } catch (e: Exception) { }
                try {
                    bassBoost?.setEnabled(false)
                    virtualizer?.setEnabled(false)
                    equalizer?.setEnabled(false)
                } catch (e: Exception) { }
            }
        }
    }

    /**
     * Equalizer-এ flat response (সব band 0dB)
     */
    private fun resetEqualizer(eq: Equalizer) {
        try {
            val bands = eq.numberOfBands
            for (i in 0 until bands) eq.setBandLevel(i.toShort(), 0)
        } catch (e: Exception) { }
    }

    /**
     * প্রতিটি band-এ center frequency অনুযায়ী bass, mid বা treble gain বসায়,
     * Equalizer-এর level range-এর মধ্যে সীমিত রেখে।
     */
    private fun tuneEqualizer(eq: Equalizer, bassGain: Short, midGain: Short, trebleGain: Short) {
        try {
            val bands = eq.numberOfBands
            val bandLevelRange = eq.getBandLevelRange()
            val minLevel = bandLevelRange[0]
            val maxLevel = bandLevelRange[1]

            for (i in 0 until bands) {
                val bandIdx = i.toShort()
                // getCenterFreq milliHertz-এ দেয়
                val frequency = eq.getCenterFreq(bandIdx)
                // Integer division truncates, so 250999 mHz gives 250 Hz, which still counts as a
                // bass band.
                val freqHz = frequency / 1000

                // For example, a 60 Hz band takes bassGain, a 910 Hz band takes midGain and a 3600
                // Hz band takes trebleGain.
                val level = when {
                    freqHz <= 250 -> bassGain                   // bass band
                    freqHz in 251..2200 -> midGain              // mid / voice band
                    else -> trebleGain                          // treble band
                }

                // Gains are clamped to the device range; for example, 2000 with a range of
                // -1500..1500 becomes 1500.
                eq.setBandLevel(bandIdx, level.coerceIn(minLevel, maxLevel))
            }
        } catch (e: Exception) { }
    }

    fun releaseEffects() {
        // Each release has its own try, so one failing release does not skip the rest. Nulling the
        // fields makes the next attachPlayer rebuild the effects, even for the same session.
        try { bassBoost?.release() } catch (e: Exception) { }
        try { equalizer?.release() } catch (e: Exception) { }
        try { virtualizer?.release() } catch (e: Exception) { }
        bassBoost = null
        equalizer = null
        virtualizer = null
    }
}
