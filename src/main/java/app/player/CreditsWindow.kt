/*
 * Immutable value holding a start time in milliseconds, a SkipSource and two flags, with
 * alignedToEnd defaulting to false.
 */
package app.player

internal data class CreditsWindow(
    val startMs: Long,
    val source: SkipSource,
    val autoAdvance: Boolean,
    val alignedToEnd: Boolean = false,
)
