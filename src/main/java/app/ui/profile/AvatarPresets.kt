package app.ui.profile

import android.net.Uri

/**
 * A small gallery of style/seed combos. Each renders a constant-size avatar as a PNG
 * from DiceBear's API: a rounded badge with a linear-gradient background picked from
 * a soft palette. The [key] identifies a preset; [avatarUrl] is the image to load.
 */
object AvatarPresets {

    data class Preset(val style: String, val seed: String) {
        /**
         * Unique while every seed appears once in the list, e.g. "bottts/Neo".
         */
        val key: String get() = "$style/$seed"

        /** Builds the DiceBear PNG URL for this preset at the given pixel size. */
        fun avatarUrl(size: Int = 220): String {
            // Hex colours are comma-separated without '#'.
            val palette = "b6e3f4,c0aede,d1d4f9,ffd5dc,ffdfbf,ffadad,a0c4ff,bdb2ff,caffbf,fdffb6"
            // Only the seed is URL-encoded, so an '&' or space in it stays inside the seed
            // parameter.
            return "https://api.dicebear.com/9.x/$style/png" +
                    "?seed=${Uri.encode(seed)}" +
                    "&size=$size" +
                    "&radius=50" +
                    "&backgroundType=gradientLinear" +
                    "&backgroundColor=$palette"
        }
    }

    private val styles = listOf(
        "bottts", "fun-emoji", "adventurer",
        "avataaars", "micah", "pixel-art"
    )

    /**
     * 24 seeds over 6 styles gives each style exactly four seeds; index 6, "Frodo", wraps back to
     * "bottts".
     */
    private val seeds = listOf(
        "Neo", "Trinity", "Morpheus", "Ripley", "Marty", "Gandalf",
        "Frodo", "Wednesday", "Po", "Woody", "Buzz", "Simba",
        "Elsa", "Hulk", "Thor", "Rey", "Groot", "WallE",
        "Neytiri", "Maximus", "Leia", "Yoda", "Jack", "Mia"
    )

    // Styles rotate through the seeds in order.
    val presets: List<Preset> = seeds.mapIndexed { i, seed ->
        Preset(styles[i % styles.size], seed)
    }
}
