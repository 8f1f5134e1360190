/*
 * Lists the selectable colour treatments, each with a menu label, a short badge text and a
 * one-line description.
 */
package com.miritro.app.ui.player

enum class VisualEnhancementMode(val label: String, val badge: String, val description: String) {
    OFF("Original (Off)", "Standard", "Raw source stream without color enhancements"),
    VIVID_HDR("Vivid HDR", "Vivid HDR", "Expanded dynamic range, deep OLED blacks & vibrant colors"),
    CINEMA_WARM("Cinema Warm", "Cinema Warm", "Theatrical warm tones, golden skin hues & soft film contrast"),
    AMOLED_CRISP("AMOLED Crisp", "AMOLED Crisp", "High-contrast ink blacks & ultra-sharp edge separation")
}
