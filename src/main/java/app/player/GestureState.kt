/*
 * Mutable holder of plain var fields with defaults and no logic of its own, so any holder can read
 * and change them in any order; alpha starts at 0.5, pendingSeekMs at -1, and callback may keep a
 * coroutine Job.
 */
package app.player

import android.view.View
import kotlinx.coroutines.Job

internal class GestureState {
    var view: View? = null
    var index: Int = 0
    var alpha: Float = 0.5f
    var dragFraction: Float = 0f
    var active: Boolean = false
    var speed: Float = 1.0f
    var visible: Boolean = false
    var scale: Float = 1.0f
    var callback: Job? = null
    var startMs: Long = 0L
    var playing: Boolean = false
    var count: Int = 0
    var timestamp: Long = 0L
    var pendingSeekMs: Long = -1L
    var lastTimestamp: Long = 0L

    companion object
}
