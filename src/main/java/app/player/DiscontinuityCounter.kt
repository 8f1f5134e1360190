/*
 * Analytics listener that adds each dropped-frame report to a Compose int state, so composables
 * reading counter.intValue recompose as the total grows.
 */
package app.player

import androidx.compose.runtime.MutableIntState
import androidx.media3.exoplayer.analytics.AnalyticsListener

internal class DiscontinuityCounter(
    private val counter: MutableIntState,
) : AnalyticsListener {
    // Accumulates the number of dropped video frames.
    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        // Reports of 3 and then 5 frames raise the state by 8, starting from whatever value it
        // already held.
        counter.intValue = counter.intValue + droppedFrames
    }
}
