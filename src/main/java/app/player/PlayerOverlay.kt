/*
 * Closed set of player overlay states; being sealed, a when over them needs no else branch.
 */
package app.player

sealed interface PlayerOverlay {
    object Idle : PlayerOverlay
    data class SeekBurst(val amountSeconds: Int, val forward: Boolean) : PlayerOverlay
    /**
     * Carries the scrub offset, landing position and total length, all in milliseconds.
     */
    data class SeekScrub(
        val deltaMs: Long,
        val targetMs: Long,
        val durationMs: Long,
    ) : PlayerOverlay
    data class Volume(val fraction: Float) : PlayerOverlay
    data class Brightness(val fraction: Float) : PlayerOverlay
    data class Notice(val text: String) : PlayerOverlay
    data class ResizeLabel(val text: String) : PlayerOverlay
}
