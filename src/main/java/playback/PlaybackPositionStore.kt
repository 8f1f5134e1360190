/*
 * Keeps resume positions and durations in a private shared-preferences file under sanitized keys;
 * savePosition writes or removes the pair together, and getProgress derives a clamped fraction
 * from it.
 */
package playback

import android.content.Context
import androidx.core.content.edit
import kotlin.math.max

class PlaybackPositionStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("miritro_playback", Context.MODE_PRIVATE)

    companion object {
        private val keyPattern = "[^a-z0-9]+".toRegex()
    }

    /**
     * Lowercases the key, turns each run of other characters into one underscore, then caps it at
     * 120 chars, e.g. "Show: Ep 1" becomes "show_ep_1".
     */
    private fun sanitizeKey(contentKey: String): String =
        contentKey.trim().lowercase().replace(keyPattern, "_").take(120)

    fun savePosition(contentKey: String, position: Long, duration: Long) {
        val safeKey = sanitizeKey(contentKey)
        // Positions near the start or the end are not worth resuming
        val shouldClear = position < 10_000L || (duration > 0L && duration - position < 60_000L)
        prefs.edit {
            if (shouldClear) {
                remove("position_$safeKey")
                remove("duration_$safeKey")
            } else {
                putLong("position_$safeKey", max(0L, position))
                // A non-positive duration leaves any earlier stored duration in place.
                if (duration > 0L) putLong("duration_$safeKey", duration)
            }
        }
    }

    fun getPosition(contentKey: String): Long = prefs.getLong("position_${sanitizeKey(contentKey)}", 0L)

    fun getDuration(contentKey: String): Long = prefs.getLong("duration_${sanitizeKey(contentKey)}", 0L)

    fun getProgress(contentKey: String): Float? {
        val position = getPosition(contentKey)
        val duration = getDuration(contentKey)
        // E.g. 30,000 of 60,000 gives 0.5; 10,000 of 2,000,000 is lifted to 0.02.
        return if (position >= 10_000L && duration > 10_000L) {
            (position.toFloat() / duration.toFloat()).coerceIn(0.02f, 0.98f)
        } else {
            null
        }
    }

    fun clear() {
        prefs.edit { clear() }
    }
}
