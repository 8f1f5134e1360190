package app.telemetry

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import com.google.gson.JsonObject

/**
 * Captures crashes and recovered exceptions. Each report is appended to a local file as a
 * single-line JSON envelope; process-exit records from the OS go through
 * [Telemetry.recordExitReasons].
 */
internal object CrashReporter {

    @Volatile
    private var installed = false

    /**
     * Installs a default uncaught-exception handler that appends a single-line JSON report to the
     * local crash file, then hands the exception to the previous handler.
     */
    fun install(app: Application) {
        // A repeat call returns here, so the handler is never chained onto itself.
        if (installed) return
        installed = true
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching {
                if (Telemetry.isEnabledIn(app)) {
                    appendLog(app, buildReport("crash", thread, error, fatal = true))
                }
            }
            previous?.uncaughtException(thread, error)
        }
    }

    /**
     * OS-level process deaths from `ApplicationExitInfo` (API 30+) that the JVM-level [install]
     * handler cannot see, such as native crashes, ANRs and low-memory kills. Each record is passed
     * on as an `app_exit` event.
     */
    fun collectExitInfo(app: Application) {
        if (Build.VERSION.SDK_INT < 30) return
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        val prefs = app.getSharedPreferences("cv_telemetry", Context.MODE_PRIVATE)
        val lastTs = prefs.getLong("last_exit_ts", 0L)
        // only exits newer than the last seen one and within the last 3 days
        val horizon = maxOf(lastTs, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)
        val exits = runCatching {
            // A pid of 0 asks for all of this package's processes, capped at 16 records. Any
            // failure yields an empty list.
            am.getHistoricalProcessExitReasons(app.packageName, 0, 16)
        }.getOrNull().orEmpty()
        var newest = lastTs
        val batch = ArrayList<String>()
        for (ex in exits) {
            // newest advances before the horizon check, so skipped and uninteresting records still
            // move the stored mark and are not re-read.
            newest = maxOf(newest, ex.timestamp)
            if (ex.timestamp <= horizon) continue
            exitInfoToJson(ex)?.let { batch.add(it) }
        }
        if (newest > lastTs) prefs.edit().putLong("last_exit_ts", newest).apply()
        Telemetry.recordExitReasons(batch)
    }

    /** Map an [ApplicationExitInfo] to an error app_exit JSON line, or null for uninteresting ones. */
    private fun exitInfoToJson(ex: ApplicationExitInfo): String? {
        if (Build.VERSION.SDK_INT < 30) return null
        // Lower importance values are more important. Low-memory and signal kills count only when
        // the process was at least visible; background ones are dropped.
        val foreground = ex.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
        val kind = when (ex.reason) {
            ApplicationExitInfo.REASON_ANR -> "anr"
            ApplicationExitInfo.REASON_CRASH_NATIVE -> "native_crash"
            ApplicationExitInfo.REASON_LOW_MEMORY -> if (foreground) "low_memory" else null
            ApplicationExitInfo.REASON_SIGNALED -> if (foreground) "signaled" else null
            ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "initialization_failure"
            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "excessive_resource"
            else -> null // other reasons are not reported
        } ?: return null
        val data = JsonObject().apply {
            addProperty("reason", kind)
            addProperty("status", ex.status)
            addProperty("importance", ex.importance)
            LogSanitizer.sanitize(ex.description, 300)?.let { addProperty("desc", it) }
            if (ex.pss > 0) addProperty("pss_kb", ex.pss)
            if (ex.rss > 0) addProperty("rss_kb", ex.rss)
            addProperty("at", ex.timestamp)
            LogSanitizer.sanitizeTag(ex.processName, 64)?.let { addProperty("proc", it) }
            // Only ANRs carry a trace.
            if (kind == "anr") {
                readTrace(ex)?.let { trace ->
                    LogSanitizer.sanitize(StackTraces.extractTrace(trace), 6000)?.let { addProperty("trace", it) }
                }
            }
        }
        return Telemetry.envelope("app_exit", data, ex.timestamp)
    }

    /**
     * Any read or decode error yields null, and the exit is still reported without a trace.
     */
    private fun readTrace(ex: ApplicationExitInfo): String? = runCatching {
        ex.traceInputStream?.use { stream ->
            val cap = 256 * 1024
            val buf = ByteArray(cap)
            var n = 0
            // Reads at most 262,144 bytes (256 KiB), so longer traces are truncated. Short reads
            // continue, and only end-of-stream stops early.
            while (n < cap) {
                val read = stream.read(buf, n, cap - n)
                if (read <= 0) break
                n += read
            }
            String(buf, 0, n, Charsets.UTF_8)
        }
    }.getOrNull()

    /** Records a caught, non-fatal exception as a `crash_recovered` report. */
    fun recordCrash(app: Context, thread: Thread, error: Throwable) {
        runCatching {
            if (Telemetry.isEnabledIn(app)) {
                appendLog(app, buildReport("crash_recovered", thread, error, fatal = false))
            }
        }
    }

    private fun appendLog(context: Context, json: String) {
        val file = Telemetry.pendingCrashFile(context)
        // Once the file exceeds 131,072 bytes (128 KiB), new reports are dropped. The check runs
        // before appending, so one report can push the file past the limit.
        if (file.length() > 131072L) return
        // Newlines are flattened so each report occupies exactly one line of the file.
        file.appendText(json.replace('\n', ' ') + "\n", Charsets.UTF_8)
    }

    fun buildReport(kind: String, thread: Thread, error: Throwable, fatal: Boolean): String {
        val data = JsonObject().apply {
            addProperty("exc", error.javaClass.name.take(160))
            LogSanitizer.sanitize(error.message, 300)?.let { addProperty("msg", it) }
            addProperty("stack", StackTraces.formatStackTrace(error).take(6_000))
            LogSanitizer.sanitize(thread.name, 60)?.let { addProperty("thread", it) }
            addProperty("fp", StackTraces.fingerprint(error))
            addProperty("at", System.currentTimeMillis())
            // Only fatal "crash" reports carry fatal and fg. crash_recovered omits them.
            if (kind == "crash") {
                addProperty("fatal", fatal)
                addProperty("fg", Telemetry.hasActiveActivity())
            }
        }
        return Telemetry.envelope(kind, data)
    }
}
