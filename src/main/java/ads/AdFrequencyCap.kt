/*
 * Stores per-placement impression times and counters in a private SharedPreferences file and turns
 * them into allow or deny decisions. init must run first. Until it does, recordImpression does
 * nothing, incrementCount returns 0, and both checks return true. recordImpression updates the
 * last-shown times, the day index and the daily count. incrementCount advances _tc at most once
 * per cooldown. checkAllowed loads every stored value into a PlacementState and lets
 * PlacementChecker decide, with strict set only for interstitial and app_open formats.
 */
package ads

import android.content.Context
import android.content.SharedPreferences

/** Tracks ad impressions per placement in SharedPreferences for frequency capping */
object AdFrequencyCap {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // Uses the application context so the stored prefs never keep an Activity alive.
        prefs = context.applicationContext.getSharedPreferences("miritro_ad_frequency", Context.MODE_PRIVATE)
    }

    fun recordImpression(placementId: String, now: Long = System.currentTimeMillis()) {
        if (!::prefs.isInitialized) return
        // Whole days since the epoch, in UTC milliseconds; for example, now = 172,800,000 gives
        // day 2.
        val newDay = now / 86_400_000L
        val oldDay = prefs.getLong("${placementId}_day", -1L)
        // When the stored day differs from today, or is the -1 default, the daily count restarts,
        // so the first impression of a day stores 1.
        val dayCount = if (oldDay == newDay) prefs.getInt("${placementId}_dc", 0) else 0

        // Each impression resets _tc to 0 and sets both the placement's last time and the shared
        // _global_last.
        prefs.edit()
            .putInt("${placementId}_tc", 0)
            .putLong("${placementId}_last", now)
            .putLong("_global_last", now)
            .putLong("${placementId}_day", newDay)
            .putInt("${placementId}_dc", dayCount + 1)
            .apply()
    }

    /** Checks whether the placement may be shown under the given settings */
    fun checkLimit(placement: AdPlacement, settings: AdSettings, now: Long = System.currentTimeMillis()): Boolean {
        if (!::prefs.isInitialized) return true
        return checkAllowed(placement, settings, now, strict = false)
    }

    /** Strict check for interstitial and app_open placements; other formats are always allowed */
    fun checkInterstitialLimit(placement: AdPlacement, settings: AdSettings, now: Long = System.currentTimeMillis()): Boolean {
        if (!::prefs.isInitialized) return true
        if (placement.format != "interstitial" && placement.format != "app_open") return true
        return checkAllowed(placement, settings, now, strict = true)
    }

    fun incrementCount(placementId: String, now: Long = System.currentTimeMillis()): Int {
        if (!::prefs.isInitialized) return 0
        val count = prefs.getInt("${placementId}_tc", 0)
        val lastTime = prefs.getLong("${placementId}_tts", 0L)
        // Within the cooldown since the last increment, the stored count comes back unchanged and
        // nothing is written.
        if (!PlacementChecker.isCooldownElapsed(now, lastTime)) return count
        val newCount = count + 1
        prefs.edit()
            .putInt("${placementId}_tc", newCount)
            .putLong("${placementId}_tts", now)
            .apply()
        return newCount
    }

    private fun checkAllowed(placement: AdPlacement, settings: AdSettings, now: Long, strict: Boolean): Boolean {
        val state = PlacementState(
            globalLast = prefs.getLong("_global_last", 0L),
            lastTime = prefs.getLong("${placement.id}_last", 0L),
            totalCount = prefs.getInt("${placement.id}_tc", 0),
            saveDay = prefs.getLong("${placement.id}_day", -1L),
            dayCount = prefs.getInt("${placement.id}_dc", 0),
        )
        return PlacementChecker.isPlacementAllowed(placement, settings, state, now, strict)
    }
}
