package app.auth2

import android.os.Build
import android.os.Debug
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Detects a hostile runtime environment:
 *
 *   • Root present (su binary / test-keys)              — [isRooted]
 *   • Emulator build fingerprint                        — [isEmulator]
 *   • Frida / Xposed injected into the process           — [isHooked]
 *   • Debugger attached                                  — [Report.debugger]
 *
 * [isCompromised] combines the root, hook and debugger signals; an
 * emulator alone does not count.
 *
 * Each individual check is wrapped in a defensive try/catch so a single
 * throwing call (e.g. a SecurityException on /proc access) does not take
 * the app down.
 *
 * Results are computed once at the FIRST call to [getReport] and cached
 * in memory for the process lifetime.
 */
object EnvironmentChecker {

    /** Immutable snapshot of the detector results. */
    data class Report(
        val rooted: Boolean,
        val emulator: Boolean,
        val hooked: Boolean,
        val debugger: Boolean,
    )

    /**
     * In-memory cache of the report. Filled by [getReport] on the first
     * read and never refreshed.
     */
    @Volatile private var cachedReport: Report? = null

    /** Extra hook flag set from outside via [setHookDetected]. */
    @Volatile private var hookDetected: Boolean = false

    /**
     * Runs every check once. A check that throws counts as `false`.
     */
    private fun collectReport(): Report {
        // Each check runs once here and the result is cached by getReport, so a debugger attached
        // or a hook loaded later is not seen through the report.
        val rooted = runCatching { isRooted }.getOrDefault(false)
        val emulator = runCatching { isEmulator }.getOrDefault(false)
        val hooked = runCatching { isHooked }.getOrDefault(false)
        val debugger = runCatching { Debug.isDebuggerConnected() || Debug.waitingForDebugger() }.getOrDefault(false)
        return Report(
            rooted = rooted,
            emulator = emulator,
            hooked = hooked,
            debugger = debugger,
        )
    }

    /**
     * Heuristic emulator detector covering the common Build fingerprints
     * emitted by AVDs / Genymotion. Not bullet-proof (any single signal
     * can be spoofed) but covers the usual suspect set.
     */
    private val isEmulator: Boolean
        get() {
            // The Build fields are platform types; the elvis defaults keep startsWith and contains
            // from failing on a null value.
            val fingerprint = Build.FINGERPRINT ?: ""
            val model = Build.MODEL ?: ""
            val brand = Build.BRAND ?: ""
            val device = Build.DEVICE ?: ""
            val product = Build.PRODUCT ?: ""
            val manufacturer = Build.MANUFACTURER ?: ""

            // Any single match is enough, except brand and device, which must both start with
            // "generic".
            return fingerprint.startsWith("generic") ||
                fingerprint.startsWith("unknown") ||
                model.contains("google_sdk") ||
                model.contains("Emulator") ||
                model.contains("Android SDK built for") ||
                manufacturer.contains("Genymotion") ||
                (brand.startsWith("generic") && device.startsWith("generic")) ||
                "google_sdk" == product ||
                "sdk_gphone" == product ||
                (Build.HARDWARE ?: "").contains("goldfish") ||
                (Build.HARDWARE ?: "").contains("ranchu")
        }

    /**
     * Hooking-framework detection at process level. We check:
     * 1. `/proc/self/maps` for frida, xposed, substrate or riru mappings.
     * 2. The Frida port (27042) on loopback.
     */
    private val isHooked: Boolean
        get() {
            try {
                val maps = File("/proc/self/maps")
                maps.bufferedReader().use { reader ->
                    val any = reader.lineSequence().any { line ->
                        val l = line.lowercase()
                        // The line is lowercased first, so "FRIDA" and "Frida" match as well as
                        // "frida".
                        l.contains("frida") ||
                            l.contains("xposed") ||
                            l.contains("substrate") ||
                            l.contains("libriru")
                    }
                    // Returning from inside use still closes the reader, and the port probe is
                    // skipped.
                    if (any) return true
                }
            } catch (e: Throwable) { /* maps read failure — skip */ }

            // Quick probe of the Frida port. The connect
            // typically succeeds only when Frida is running on this host.
            try {
                // The 120 ms connect timeout bounds how long the getter blocks. A refused
                // connection, a timeout or any other exception all yield false.
                Socket().use { sock ->
                    sock.connect(InetSocketAddress("127.0.0.1", 27042), 120)
                    // If the connect succeeded something is listening.
                    // We don't actually use the socket — just close cleanly
                    // and treat the connection as proof of life.
                    return true
                }
            } catch (e: Throwable) {
                // Nothing listening / timeout — not proof of tampering.
            }

            return false
        }

    /**
     * Probe for a `su` binary in the usual mount-points plus
     * the `test-keys` build tag.
     */
    private val isRooted: Boolean
        get() {
            // A directory counts as well as a file. exists() reports false when a path can't be
            // checked, so denied access reads as not rooted.
            val paths = listOf(
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/data/local/bin/su",
                "/data/local/xbin/su",
                "/su/bin/su",
                "/system/xbin/daemonsu",
                "/system/app/Superuser.apk",
                "/data/adb/magisk",
                "/sbin/.magisk",
            )
            for (p in paths) {
                if (File(p).exists()) return true
            }
            val tags = Build.TAGS ?: ""
            return tags.contains("test-keys")
        }

    /**
     * `true` when the device is rooted, hooked, debugged, or the extra
     * hook flag is set.
     *
     * Reads from the cached [Report]. Emulator runs are not counted here.
     */
    fun isCompromised(): Boolean {
        val r = getReport()
        // hookDetected is read on every call rather than from the cached report, so
        // setHookDetected(false) clears it. The report flags never change once cached.
        return r.rooted || r.hooked || r.debugger || hookDetected
    }

    /**
     * Returns the cached [Report]. The first call after process start
     * runs the detectors and stores the result in [cachedReport];
     * subsequent calls are free.
     */
    fun getReport(): Report = cachedReport ?: collectReport().also {
        // The cache is filled without a lock. Concurrent first callers may each run the detectors,
        // and the last write wins.
        cachedReport = it
    }

    /**
     * Sets the extra hook flag; while it is `true`, [isCompromised]
     * returns `true`.
     */
    fun setHookDetected(hooked: Boolean) {
        hookDetected = hooked
    }
}
