/*
 * Holds a partial CPU wake lock and one or two Wi-Fi locks while playback runs, with the tag
 * placed in every lock name. Call acquireLocks when playback starts and releaseLocks when it ends.
 * Each acquisition step runs inside runCatching, so a missing service or permission leaves that
 * lock unheld instead of throwing.
 */
package app.cast

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager

class PlaybackLocks(
    context: Context,
    private val tag: String,
) {
    /**
     * Only the application context is kept, so a passed-in Activity is not retained.
     */
    private val context: Context = context.applicationContext
    private var wakeLock: PowerManager.WakeLock? = null
    private val wifiLocks = ArrayList<WifiManager.WifiLock>()

    fun acquireLocks() {
        if (wakeLock?.isHeld == true) return
        runCatching {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "miritro:$tag")
                .apply {
                    setReferenceCounted(false)
                    // The timeout is 4 × 60 × 60 × 1000 = 14,400,000 ms (four hours), which
                    // releases the lock even if releaseLocks is never called.
                    acquire(4L * 60L * 60L * 1000L)
                }
        }
        runCatching {
            val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val modes = buildList {
                // Below API 29 one high-perf lock is taken, API 29 to 33 takes both, and API 34
                // and up takes only the low-latency lock.
                if (Build.VERSION.SDK_INT < 34) add(WifiManager.WIFI_MODE_FULL_HIGH_PERF)
                if (Build.VERSION.SDK_INT >= 29) add(WifiManager.WIFI_MODE_FULL_LOW_LATENCY)
            }
            for (mode in modes) {
                wm.createWifiLock(mode, "miritro:$tag:$mode")
                    .apply {
                        setReferenceCounted(false)
                        acquire()
                        wifiLocks.add(this)
                    }
            }
        }
        CastDiagnostics.log("LOCKS_ON", "tag=$tag wifi=${wifiLocks.size}")
    }

    fun releaseLocks() {
        runCatching {
            wakeLock?.takeIf { it.isHeld }?.release()
        }
        wakeLock = null
        wifiLocks.forEach { lock ->
            runCatching {
                if (lock.isHeld) lock.release()
            }
        }
        if (wifiLocks.isNotEmpty()) CastDiagnostics.log("LOCKS_OFF", "tag=$tag")
        wifiLocks.clear()
    }

}
