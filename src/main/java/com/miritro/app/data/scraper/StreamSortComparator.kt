/*
 * Ranks jsoup elements by keywords found in their lowercased text. compare scores both arguments
 * with identical rules chosen by the two mode flags, which are its only state, then compares the
 * scores.
 */
package com.miritro.app.data.scraper

import org.jsoup.nodes.Element

// Sorts stream entries by a score derived from their release text, highest score first.
class StreamSortComparator<T>(private val is4kNorm: Boolean, private val isHevcPref: Boolean) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Each compared item must be a jsoup Element, or this cast throws ClassCastException.
        val s1 = (b as Element).text().lowercase()
        val score1 = when {
            // Without is4kNorm only the HEVC preference counts: 25 or the base 1.
            !is4kNorm -> if (isHevcPref && (s1.contains("hevc") || s1.contains("x265") || s1.contains("10-bit") || s1.contains("10bit"))) 25 else 1
            else -> {
                var s = 1
                // Example: "web-dl ddp5.1" scores 1 + 30 + 10 = 41; the audio check adds 10 once
                // even when several terms match.
                if (s1.contains("web-dl") || s1.contains("webdl") || s1.contains("webrip")) s += 30
                if (s1.contains("sdr")) s += 15
                if (s1.contains("aac") || s1.contains("ddp") || s1.contains("dd5.1") || s1.contains("5.1")) s += 10
                // The "dts" term also matches any "dts-hd" text.
                if (s1.contains("remux") || s1.contains("truehd") || s1.contains("atmos") || s1.contains("dts-hd") || s1.contains("dts")) s -= 25
                s
            }
        }
        
        // These rules must stay identical to the ones above for b.
        val s2 = (a as Element).text().lowercase()
        val score2 = when {
            !is4kNorm -> if (isHevcPref && (s2.contains("hevc") || s2.contains("x265") || s2.contains("10-bit") || s2.contains("10bit"))) 25 else 1
            else -> {
                var s = 1
                if (s2.contains("web-dl") || s2.contains("webdl") || s2.contains("webrip")) s += 30
                if (s2.contains("sdr")) s += 15
                if (s2.contains("aac") || s2.contains("ddp") || s2.contains("dd5.1") || s2.contains("5.1")) s += 10
                if (s2.contains("remux") || s2.contains("truehd") || s2.contains("atmos") || s2.contains("dts-hd") || s2.contains("dts")) s -= 25
                s
            }
        }
        // Arguments are swapped (b scored first), so a higher score sorts earlier.
        return score1.compareTo(score2)
    }
}
