/*
 * Rewrites interleaved stereo 16-bit PCM inside Media3's audio processor chain. onConfigure
 * accepts only that format and passes it through unchanged, queueInput turns each input buffer
 * into an output buffer of equal byte size, and onReset zeroes the filter and phase state.
 * queueInput reads currentMode once per buffer, so a mode set from another thread takes effect at
 * the next buffer boundary. The filter, delay-line and oscillator fields persist across calls,
 * which keeps each effect continuous between buffers, and every effected sample passes through
 * djSoftLimit before clamping to the short range.
 */
package com.miritro.app.player

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.tanh

/**
 * Stereo 16-bit PCM processor applying a software bass boost, lo-fi or 8D effect
 * depending on [currentMode]; [DspMode.NORMAL] passes audio through unchanged.
 */
class MiritroAudioProcessor : BaseAudioProcessor() {

    enum class DspMode {
        NORMAL,
        BASS_BOOST,
        LO_FI,
        AUDIO_8D,
    }

    /**
     * Volatile so that a write from a thread other than the one calling queueInput is seen by the
     * next buffer.
     */
    @Volatile
    var currentMode: DspMode = DspMode.NORMAL

    override fun onConfigure(
        inputAudioFormat: AudioProcessor.AudioFormat
    ): AudioProcessor.AudioFormat {
        // Any other encoding or channel count is refused with Media3's unhandled-format exception,
        // since queueInput reads exactly two shorts per frame.
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT || inputAudioFormat.channelCount != 2) {
            throw AudioProcessor.UnhandledAudioFormatException(inputAudioFormat)
        }
        return inputAudioFormat
    }

    override fun queueInput(inputBuffer: ByteBuffer) {
        val start = inputBuffer.position()
        val limit = inputBuffer.limit()
        val size = limit - start
        if (size <= 0) return

        // Passthrough: put copies the remaining bytes and advances inputBuffer to its limit, and
        // flip readies the copy for reading.
        if (currentMode == DspMode.NORMAL) {
            val buffer = replaceOutputBuffer(size)
            buffer.put(inputBuffer)
            buffer.flip()
            return
        }

        val buffer = replaceOutputBuffer(size)
        // Short views keep their own positions, so the byte buffers are repositioned by hand after
        // the loop.
        val inShort = inputBuffer.asShortBuffer()
        val outShort = buffer.asShortBuffer()

        // Falls back to 44100 Hz when the configured rate is not positive, which keeps the
        // coefficient divisions finite.
        val sr = inputAudioFormat.sampleRate.takeIf { it > 0 }?.toFloat() ?: 44100f
        val piD = Math.PI.toDouble()

        // One-pole coefficients approximate 2π·fc/sr and are clamped to stay stable. At 44100 Hz
        // bass is about 0.0157, treble 1.14 clamps to 0.95, lo-fi is about 0.598, sub about 0.0100
        // and shelf about 0.641.
        val bAlphaL = ((2.0 * piD * 110.0) / sr).toFloat().coerceIn(0.005f, 0.25f)
        val tAlphaL = ((2.0 * piD * 8000.0) / sr).toFloat().coerceIn(0.1f, 0.95f)
        val lAlpha = ((2.0 * piD * 4200.0) / sr).toFloat().coerceIn(0.05f, 0.85f)
        val lSubAlpha = ((2.0 * piD * 70.0) / sr).toFloat().coerceIn(0.002f, 0.15f)
        
        val hsAlpha = ((2.0 * piD * 4500.0) / sr).toFloat().coerceIn(0.05f, 0.85f)
        
        // The 8D pan completes one cycle every 7.8 seconds, and the wow oscillator runs at 3.5 Hz.
        val sinStep8D = (2.0 * piD) / (sr * 7.8)
        val wowStep = (2.0 * piD * 3.5) / sr
        // Read once so that every frame of this buffer uses the same mode even if currentMode
        // changes mid-loop.
        val offCurrentMode = currentMode

        while (inShort.hasRemaining()) {
            var inL = inShort.get().toFloat()
            var inR = inShort.get().toFloat()

            when (offCurrentMode) {
                DspMode.BASS_BOOST -> {
                    // Two cascaded one-pole low-passes run on each channel. The bass pair isolates
                    // lows, and the treble pair is subtracted from the dry signal to leave the
                    // highs.
                    bass1L += (inL - bass1L) * bAlphaL
                    bass1R += (inR - bass1R) * bAlphaL
                    bass2L += (bass1L - bass2L) * bAlphaL
                    bass2R += (bass1R - bass2R) * bAlphaL

                    treb1L += (inL - treb1L) * tAlphaL
                    treb1R += (inR - treb1R) * tAlphaL
                    treb2L += (treb1L - treb2L) * tAlphaL
                    treb2R += (treb1R - treb2R) * tAlphaL

                    val dryL = inL
                    val dryR = inR

                    // Mixes the dry signal with 0.85 of the low band and 0.65 of the high residue,
                    // then trims the sum by 0.95.
                    val outL = (dryL + (bass2L * 0.85f) + ((dryL - treb2L) * 0.65f)) * 0.95f
                    val outR = (dryR + (bass2R * 0.85f) + ((dryR - treb2R) * 0.65f)) * 0.95f

                    outShort.put(djSoftLimit(outL).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
                    outShort.put(djSoftLimit(outR).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
                }

                DspMode.LO_FI -> {
                    // A two-pole low-pass muffles the signal, and a very slow low-pass is
                    // subtracted at 70% to thin out sub-bass rumble.
                    lofi1L += lAlpha * (inL - lofi1L)
                    lofi1R += lAlpha * (inR - lofi1R)
                    lofi2L += lAlpha * (lofi1L - lofi2L)
                    lofi2R += lAlpha * (lofi1R - lofi2R)

                    subRumbleL += lSubAlpha * (inL - subRumbleL)
                    subRumbleR += lSubAlpha * (inR - subRumbleR)

                    val dryL = lofi2L - subRumbleL * 0.7f
                    val dryR = lofi2R - subRumbleR * 0.7f

                    // Subtle cassette warping wow LFO modulating a continuous fractional ring-buffer playhead
                    wowPhase += wowStep
                    if (wowPhase >= 2.0 * piD) wowPhase -= 2.0 * piD
                    // The delay swings between 4.5 and 15.5 samples behind the write index.
                    val wowOffset = Math.sin(wowPhase) * 5.5 + 10.0 // Smooth, non-random wow
                    
                    // Write address
                    wowBufferL[wowWriteIdx] = dryL
                    wowBufferR[wowWriteIdx] = dryR

                    // Read address & linear interpolation
                    val readF = (wowWriteIdx - wowOffset + 128.0) % 128.0
                    val idx1 = readF.toInt() % 128
                    val idx2 = (idx1 + 1) % 128
                    val frac = (readF - idx1).toFloat()
                    
                    var warpedL = wowBufferL[idx1] * (1f - frac) + wowBufferL[idx2] * frac
                    var warpedR = wowBufferR[idx1] * (1f - frac) + wowBufferR[idx2] * frac
                    
                    wowWriteIdx = (wowWriteIdx + 1) % 128

                    // Gentle quadratic saturation for a warm lo-fi character
                    warpedL += (warpedL * warpedL / 32768f) * 0.05f * (if (warpedL < 0) -1f else 1f)
                    warpedR += (warpedR * warpedR / 32768f) * 0.05f * (if (warpedR < 0) -1f else 1f)

                    outShort.put(djSoftLimit(warpedL * 0.95f).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
                    outShort.put(djSoftLimit(warpedR * 0.95f).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
                }

                DspMode.AUDIO_8D -> {
                    phase8D += sinStep8D
                    if (phase8D >= 2.0 * piD) phase8D -= 2.0 * piD

                    val sinV = Math.sin(phase8D)
                    val cosV = Math.cos(phase8D)

                    // 1. Interaural time difference: delay the ear facing away from the source
                    itdBufferL[itdWriteIdx] = inL
                    itdBufferR[itdWriteIdx] = inR

                    var itdL = inL
                    var itdR = inR

                    // A positive sine delays the left channel and a negative one the right, by up
                    // to 28 samples (0.5 gives 14). Within ±0.05 neither channel is delayed.
                    if (sinV < -0.05) {
                        val delaySamples = (-sinV * 28.0).coerceIn(0.0, 28.0)
                        val readF = (itdWriteIdx - delaySamples + 128.0) % 128.0
                        val idx1 = readF.toInt() % 128
                        val idx2 = (idx1 + 1) % 128
                        val frac = (readF - idx1).toFloat()
                        itdR = itdBufferR[idx1] * (1f - frac) + itdBufferR[idx2] * frac
                    } else if (sinV > 0.05) {
                        val delaySamples = (sinV * 28.0).coerceIn(0.0, 28.0)
                        val readF = (itdWriteIdx - delaySamples + 128.0) % 128.0
                        val idx1 = readF.toInt() % 128
                        val idx2 = (idx1 + 1) % 128
                        val frac = (readF - idx1).toFloat()
                        itdL = itdBufferL[idx1] * (1f - frac) + itdBufferL[idx2] * frac
                    }

                    itdWriteIdx = (itdWriteIdx + 1) % 128

                    // 2. Front-back tonal shaping (muffling while the source is behind the head)
                    if (cosV < 0) {
                        val shadow = (-cosV).toFloat().coerceIn(0f, 1f)
                        hsFilterL += hsAlpha * (itdL - hsFilterL)
                        hsFilterR += hsAlpha * (itdR - hsFilterR)

                        val muffleGain = shadow * 0.40f
                        itdL = itdL * (1f - muffleGain) + hsFilterL * muffleGain
                        itdR = itdR * (1f - muffleGain) + hsFilterR * muffleGain
                    }

                    // 3. Equal-power panning + soft distance attenuation
                    val angle8D = (sinV + 1.0) * (Math.PI / 4.0) // maps from [−1, 1] to [0, PI/2]
                    val baseL = Math.cos(angle8D).toFloat()
                    val baseR = Math.sin(angle8D).toFloat()

                    val spatialAttenuation = 1f - (max(0f, (-cosV).toFloat()) * 0.15f)

                    // Gains never fall below 0.30. At sinV 0 each base is about 0.707, giving
                    // 0.795, and at sinV 1 left is 0.30 and right 1.0. Directly behind, both are
                    // multiplied by 0.85.
                    val finalL = itdL * ((baseL * 0.70f + 0.30f) * spatialAttenuation)
                    val finalR = itdR * ((baseR * 0.70f + 0.30f) * spatialAttenuation)

                    outShort.put(djSoftLimit(finalL).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
                    outShort.put(djSoftLimit(finalR).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
                }

                // Reached only if currentMode became NORMAL between the early check and the
                // snapshot; samples are copied unchanged.
                DspMode.NORMAL -> {
                    outShort.put(inL.toInt().toShort())
                    outShort.put(inR.toInt().toShort())
                }
            }
        }
        
        // Marks the input as fully consumed and exposes exactly size bytes of output from position
        // 0.
        inputBuffer.position(limit)
        buffer.position(0)
        buffer.limit(size)
    }

    /**
     * Leaves magnitudes up to 27000 untouched and maps larger ones to 27000 +
     * 4800·tanh(excess/5000), which approaches 31800. For example, 32000 becomes about 30656, with
     * its sign kept.
     */
    private fun djSoftLimit(sample: Float): Float {
        val absVal = abs(sample)
        val threshold = 27000f
        if (absVal <= threshold) return sample
        val sign = if (sample > 0) 1f else -1f
        val distance = absVal - threshold
        val compressionRange = 5000f
        val compressed = threshold + (4800f * tanh(distance / compressionRange).toFloat())
        val hardCeiling = 32767f
        return (sign * compressed).coerceIn(-hardCeiling, hardCeiling)
    }

    /**
     * Zeroes every filter memory, oscillator phase and ring write index, so the next stream starts
     * the effects from rest.
     */
    override fun onReset() {
        phase8D = 0.0
        itdWriteIdx = 0
        hsFilterL = 0f
        hsFilterR = 0f
        bass1L = 0f
        bass1R = 0f
        bass2L = 0f
        bass2R = 0f
        treb1L = 0f
        treb1R = 0f
        treb2L = 0f
        treb2R = 0f
        lofi1L = 0f
        lofi1R = 0f
        lofi2L = 0f
        lofi2R = 0f
        subRumbleL = 0f
        subRumbleR = 0f
        wowWriteIdx = 0
        wowPhase = 0.0
    }

    /**
     * 128-slot ring for the interaural delay, read at most 28 samples behind itdWriteIdx, which
     * wraps modulo 128.
     */
    private val itdBufferL = FloatArray(128)
    private val itdBufferR = FloatArray(128)
    private var itdWriteIdx = 0
    private var phase8D = 0.0

    private var hsFilterL = 0f
    private var hsFilterR = 0f

    /**
     * First- and second-stage bass low-pass memories for BASS_BOOST, one per channel.
     */
    private var bass1L = 0f
    private var bass1R = 0f
    private var bass2L = 0f
    private var bass2R = 0f

    /**
     * First- and second-stage treble low-pass memories for BASS_BOOST, one per channel.
     */
    private var treb1L = 0f
    private var treb1R = 0f
    private var treb2L = 0f
    private var treb2R = 0f

    /**
     * Lo-fi two-pole low-pass and sub-rumble memories, one per channel.
     */
    private var lofi1L = 0f
    private var lofi1R = 0f
    private var lofi2L = 0f
    private var lofi2R = 0f
    private var subRumbleL = 0f
    private var subRumbleR = 0f

    /**
     * 128-slot ring for wow warping, read at most 15.5 samples behind wowWriteIdx.
     */
    private val wowBufferL = FloatArray(128)
    private val wowBufferR = FloatArray(128)
    private var wowWriteIdx = 0
    private var wowPhase = 0.0
}
