/*
 * Lists the four selectable audio effects, each with a display label, an emoji icon and a
 * subtitle; AudioEffectsManager maps each constant to the MiritroAudioProcessor DspMode of the
 * same name.
 */
package com.miritro.app.player

/**
 * প্লেয়ারের জন্য অডিও ইফেক্টের ধরন
 */
enum class AudioEffectType(val label: String, val icon: String, val subtitle: String) {
    NORMAL(
        label    = "Normal",
        icon     = "⚡",
        subtitle = "Original Studio Sound"
    ),
    BASS_BOOST(
        label    = "Bass + Treble",
        icon     = "🎧",
        subtitle = "DJ Club V-Curve (Balanced Punch)"
    ),
    LO_FI(
        label    = "Lo-Fi",
        icon     = "📻",
        subtitle = "Warm Vintage Cassette"
    ),
    AUDIO_8D(
        label    = "8D Audio",
        icon     = "🪐",
        subtitle = "Surround Spatial 360°"
    )
}
