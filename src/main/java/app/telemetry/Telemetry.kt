/*
 * Collects sanitized telemetry events as JSON lines in a file-backed queue and uploads them in
 * batches, and serializes almost all of this work on one daemon executor thread. init must run
 * first: it stores the Application, then queues initStorage ahead of every later task, so the
 * consent flag, install id and queue exist before queued sends use them. Activity lifecycle
 * callbacks count started activities. They start a periodic flush while the app is in the
 * foreground and flush once when it goes to the background. Upload failures set a backoff deadline
 * that every later flush checks first. Content errors are kept in a small in-memory map and
 * attached only to user reports.
 */
package app.telemetry

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock
import app.consent.ConsentProvider
import app.errormessages.ConnectivityState
import app.util.DeviceMemory
import com.google.gson.JsonObject
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object Telemetry {

    private const val PREFS = "cv_telemetry"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_IID = "iid"

    // True on anything but a release build. Debug log output is stripped from this
    // build; only the read of this flag remains.
    private val isPreview by lazy { buildFlavor() != "release" }
    private fun log(@Suppress("UNUSED_PARAMETER") msg: String) {
        if (isPreview) return
    }

    /**
     * The single thread lets queue writes, cast counters, retryCount, backoffUntil and the flush
     * futures change without locks, as long as they are touched only from tasks on this executor.
     * A daemon thread does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "miritro-telemetry").apply { isDaemon = true; priority = Thread.MIN_PRIORITY }
    }

    @Volatile private var application: Application? = null
    @Volatile private var telemetryDir: File? = null
    @Volatile private var prefs: SharedPreferences? = null
    /**
     * Stays null until initStorage or setEnabled sets it. Callers that only reject false let
     * events through while it is null, but the checks on the executor require true.
     */
    @Volatile private var enabled: Boolean? = null
    @Volatile private var installId: String? = null
    /**
     * Set by initStorage; if storage setup throws it stays null, and appends, drains and flushes
     * through queue?. then do nothing.
     */
    private var queue: LineFileQueue? = null

    // session-scoped state, single threaded
    private val sessionId = UUID.randomUUID().toString()
    /**
     * Atomic because envelope runs on caller threads (send) as well as on the executor (cast
     * events), and seq must stay unique and increasing within the session.
     */
    private val sequence = AtomicInteger(0)
    private var retryCount = 0
    private var backoffUntil = 0L
    private var flushFuture: Future<*>? = null
    private var scheduledFlush: ScheduledFuture<*>? = null

    // Last content-level error code per content id, kept in memory only and attached
    // to a user report so a report can say which error the user hit. Never persisted.
    private const val LAST_ERROR_CAP = 20
    private data class LastPlayerError(val code: String, val media: String?, val host: String?, val at: Long)
    /**
     * Passing true as the third argument keeps the map in access order, so reading an entry in
     * reportUser also refreshes it. removeEldestEntry then evicts the least recently used content
     * id; for example, storing a 21st id drops the stalest one. The map is not thread-safe, so
     * each access synchronizes on it.
     */
    private val lastErrors = object : LinkedHashMap<String, LastPlayerError>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, LastPlayerError>?): Boolean = size > LAST_ERROR_CAP
    }

    /**
     * A second call returns early. startTime is set before the scheduled flush, which
     * scheduleFlush measures against, and the cold flush runs about 20 seconds after launch.
     */
    fun init(application: Application) {
        if (this.application != null) return
        this.application = application
        startTime = SystemClock.elapsedRealtime()
        executor.execute { initStorage(application) }
        executor.schedule({ runCatching { flush() } }, COLD_LAUNCH_DELAY_SECONDS, TimeUnit.SECONDS)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Reports enabled until storage has loaded the stored choice.
     */
    fun isEnabled(): Boolean = enabled ?: true

    /**
     * While the flag is not yet loaded, this reads the saved preference straight from the given
     * context, and any failure counts as enabled.
     */
    fun isEnabledIn(context: Context): Boolean =
        enabled ?: runCatching {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true)
        }.getOrDefault(true)

    // true while at least one activity is started
    @Volatile private var activityCount = 0
    fun hasActiveActivity(): Boolean = activityCount > 0

    private val lifecycleCallbacks = object : android.app.Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: android.app.Activity, s: android.os.Bundle?) {}
        override fun onActivityStarted(a: android.app.Activity) {
            // Post-increment compares the old value, so only the change from zero to one started
            // activities counts as going to the foreground.
            if (activityCount++ == 0) executor.execute { runCatching { onForegrounded() } }
        }
        override fun onActivityResumed(a: android.app.Activity) {}
        override fun onActivityPaused(a: android.app.Activity) {}
        override fun onActivityStopped(a: android.app.Activity) {
            // The guard keeps the count from going negative if a stop arrives without a matching
            // start.
            if (activityCount > 0) {
                activityCount--
                if (activityCount == 0) executor.execute { runCatching { onBackgrounded() } }
            }
        }
        override fun onActivitySaveInstanceState(a: android.app.Activity, s: android.os.Bundle) {}
        override fun onActivityDestroyed(a: android.app.Activity) {}
    }

    // flush on open, then reschedule every 5 minutes while in the foreground
    private const val FLUSH_INTERVAL_SECONDS = 300L
    private const val WARM_LAUNCH_DELAY_SECONDS = 5L
    private const val COLD_LAUNCH_DELAY_SECONDS = 20L
    private var startTime = 0L

    private fun onForegrounded() {
        // Cancelling first stops repeated foreground changes from stacking several periodic flush
        // tasks.
        flushFuture?.cancel(false)
        flushFuture = executor.scheduleWithFixedDelay({ runCatching { flush() } }, FLUSH_INTERVAL_SECONDS, FLUSH_INTERVAL_SECONDS, TimeUnit.SECONDS)
        scheduleFlush(WARM_LAUNCH_DELAY_SECONDS)
    }
    private fun onBackgrounded() {
        flushFuture?.cancel(false); flushFuture = null
        runCatching { flush() }
    }

    private fun scheduleFlush(delaySeconds: Long) {
        // While one delayed flush is still pending, further requests are folded into it, so a
        // burst of flushNow sends schedules a single upload.
        if (scheduledFlush?.isDone == false) return
        // Flushes are held back until the cold-launch window has passed. For example, 8 s after
        // init with delay 5, 20 − 8 = 12 s is used; 60 s after init gives −40, which is raised to
        // 5 s.
        val cold = (COLD_LAUNCH_DELAY_SECONDS - (SystemClock.elapsedRealtime() - startTime) / 1000).coerceAtLeast(delaySeconds)
        scheduledFlush = executor.schedule({ runCatching { flush() } }, cold, TimeUnit.SECONDS)
    }

    /**
     * This is the first task queued on the executor. A failure anywhere leaves the later fields
     * null, and events are then silently skipped.
     */
    private fun initStorage(app: Application) {
        runCatching {
            val dir = File(app.filesDir, "telemetry").apply { mkdirs() }
            telemetryDir = dir
            val p = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            prefs = p
            enabled = p.getBoolean(KEY_ENABLED, true)
            queue = LineFileQueue(File(dir, "queue.jsonl"))
            // events recorded while disabled are never sent. Clear any stale file so it
            // cannot be drained on a later opt in.
            if (enabled == true) {
                val existingId = p.getString(KEY_IID, null)
                // An install id is created and saved only when telemetry is enabled, and it is
                // reused after that.
                installId = existingId ?: UUID.randomUUID().toString().also { p.edit().putString(KEY_IID, it).apply() }
                drainPendingCrashes()
                CrashReporter.collectExitInfo(app)
            } else {
                clearPendingCrash()
            }
        }.onFailure { }
    }

    private fun clearPendingCrash() {
        queue?.clear()
        telemetryDir?.let { runCatching { File(it, "pending_crash.jsonl").delete() } }
    }

    /**
     * Builds the path only from the given context, so it works without init having run, and it
     * creates the directory if needed.
     */
    fun pendingCrashFile(context: Context): File {
        val dir = File(context.filesDir, "telemetry").apply { mkdirs() }
        return File(dir, "pending_crash.jsonl")
    }

    fun setEnabled(context: Context, value: Boolean) {
        // The flag is written on the caller thread so sends and recordEvent calls stop at once.
        // Persisting the value and clearing data happen later on the executor.
        enabled = value
        val app = context.applicationContext
        executor.execute { runCatching {
            val p = prefs ?: app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).also { prefs = it }
            p.edit().putBoolean(KEY_ENABLED, value).apply()
            if (value && installId == null) {
                val existingId = p.getString(KEY_IID, null)
                installId = existingId ?: UUID.randomUUID().toString().also { p.edit().putString(KEY_IID, it).apply() }
            }
            // Opting out empties the queue and deletes the pending crash file. The install id is
            // kept.
            if (!value) clearPendingCrash()
        } }
    }

    fun send(kind: String, p: JsonObject, flushNow: Boolean) {
        if (enabled == false) return
        if (application == null) return
        // The envelope is built here, so seq order follows call order on the calling threads.
        val line = envelope(kind, p)  // stamp ts now, before any queue wait
        executor.execute { runCatching {
            // recheck consent on the executor: an opt out may have landed meanwhile
            if (enabled != true) return@runCatching
            queue?.append(line)
            log("queued n=$kind queue=${queue?.size()}")
            if (flushNow) scheduleFlush(5)
        } }
    }

    // User report. Carries a random report ref, the sanitized content fields, whether
    // a token was minted, and the last player error seen for this content, if any.
    fun reportUser(
        contentId: String,
        kind: String?,
        reason: String,
        season: Int?,
        episode: Int?,
        tokenMinted: Boolean,
    ) {
        val payload = JsonObject().apply {
            addProperty("ref", UUID.randomUUID().toString())
            LogSanitizer.sanitizeTag(contentId, 32)?.let { addProperty("cid", it) }
            LogSanitizer.sanitizeTag(kind, 16)?.let { addProperty("ctype", it) }
            LogSanitizer.sanitizeTag(reason, 32)?.let { addProperty("reason", it) }
            if (season != null) addProperty("season", season)
            if (episode != null) addProperty("episode", episode)
            addProperty("ok", tokenMinted)
            // Reading under the lock also marks the entry as recently used. The age is in whole
            // seconds, for example 95,400 ms gives 95.
            synchronized(lastErrors) { lastErrors[contentId] }?.let { last ->
                addProperty("last_code", last.code)
                addProperty("last_code_age_s", (System.currentTimeMillis() - last.at) / 1000)
                last.media?.let { addProperty("last_media", it) }
                last.host?.let { addProperty("last_host", it) }
            }
        }
        send("user_report", payload, flushNow = true)
    }

    // Remember that content-level `code` was seen for `contentId`, so reportUser can
    // attach it later. In memory only; never leaves the device except as part of a
    // user-initiated report.
    fun recordLastError(contentId: String?, code: String, media: String?, host: String?) {
        // Null or blank ids are not stored.
        if (contentId.isNullOrBlank()) return
        synchronized(lastErrors) {
            lastErrors[contentId] = LastPlayerError(code, media, host, System.currentTimeMillis())
        }
    }

    fun recordExitReasons(lines: List<String>) {
        // Runs on the caller's thread rather than the executor. Unlike send, a flag that is not
        // yet loaded (null) also rejects the lines.
        if (enabled != true || lines.isEmpty()) return
        queue?.appendAll(lines)
        log("exit reasons queued=${lines.size} queue=${queue?.size()}")
    }

    // aggregate cast path event
    fun recordEvent(event: String, detail: String) {
        if (enabled == false) return
        if (application == null) return
        // A null from sanitizeTag drops the event before any work is queued.
        val eventName = LogSanitizer.sanitizeTag(event, 40) ?: return
        executor.execute { recordCastEvent(eventName, detail) }
    }

    /**
     * The counters last for the whole process and are touched only on the executor.
     */
    private val eventCounts = HashMap<String, Int>()
    private var eventTotal = 0

    private fun recordCastEvent(name: String, detail: String) { runCatching {
        if (enabled != true) return@runCatching
        val current = eventCounts[name] ?: 0
        // Caps cast events at 20 per name and 150 in total per process. For example, the 21st
        // event of one name is ignored, even when the total is still under 150.
        if (current >= 20 || eventTotal >= 150) return@runCatching
        eventCounts[name] = current + 1
        eventTotal++
        val payload = JsonObject().apply {
            addProperty("ev", name)
            LogSanitizer.sanitize(detail, 240)?.let { addProperty("d", it) }
        }
        queue?.append(envelope("cast", payload))
        log("queued n=cast ev=$name queue=${queue?.size()}")
    } }

    fun buildFlavor(): String {
        if ("release".contains("preview")) return "preview"
        return "release"
    }

    /**
     * Each call draws a fresh random id and the next sequence number. sid is the same for every
     * event in the process.
     */
    fun envelope(kind: String, p: JsonObject, ts: Long = System.currentTimeMillis()): String {
        val event = JsonObject().apply {
            addProperty("id", UUID.randomUUID().toString())
            addProperty("n", kind)
            addProperty("ts", ts)
            addProperty("sid", sessionId)
            addProperty("seq", sequence.incrementAndGet())
            add("p", p)
        }
        return event.toString()
    }

    // single threaded on the telemetry executor only
    private fun flush() {
        val q = queue ?: return
        if (enabled != true) return
        if (q.isEmpty()) return
        val now = System.currentTimeMillis()
        if (now < backoffUntil) return
        if (ConnectivityState.isOffline) return
        // buildHeader returns null before init, which ends the flush.
        val header = buildHeader() ?: return

        // drain up to 5 batches (~250 events) per flush
        repeat(5) {
            // The batch is read without being removed. Lines are dropped only after an OK or DROP
            // result, so on any other result the same batch is tried again on a later flush.
            val batch = q.takeBatch(50, 65536)
            // A plain return inside the inlined repeat leaves flush entirely, while return@repeat
            // only moves on to the next batch.
            if (batch.lines.isEmpty()) return
            val payload = EventUploader.buildPayload(header, batch.lines)
            // A batch that cannot be built into a payload is discarded so it cannot block the head
            // of the queue.
            if (payload == null) { q.dropFirst(batch.lines.size); return@repeat }
            val result = EventUploader.send(payload)
            log("flush batch=${batch.lines.size} bytes=${batch.bytes} result=$result queue=${q.size()}")
            when (result) {
                EventUploader.UploadResult.OK, EventUploader.UploadResult.DROP -> { q.dropFirst(batch.lines.size); retryCount = 0 }
                // A backoff of six hours (6 × 3,600,000 ms), and five minutes for rate limiting.
                EventUploader.UploadResult.UNSUPPORTED -> { backoffUntil = now + 6 * 3600_000L; return }
                EventUploader.UploadResult.RATE_LIMITED -> { backoffUntil = now + 300_000L; return }
                EventUploader.UploadResult.RETRY -> {
                    retryCount = (retryCount + 1).coerceAtMost(10)
                    // Exponential backoff starting at 30 s: retry 1 gives 30 s, 3 gives 120 s, and
                    // 7 would give 1,920 s but is capped at 1,800 s. Capping retryCount at 10
                    // keeps the shift at most 9, so it cannot overflow. A later OK or DROP resets
                    // the count.
                    backoffUntil = now + (30_000L shl (retryCount - 1)).coerceAtMost(30 * 60_000L)
                    return
                }
            }
        }
    }

    private fun buildHeader(): JsonObject? {
        val app = application ?: return null
        return JsonObject().apply {
            addProperty("app_version", "3.2.0")
            addProperty("app_code", 30)
            addProperty("build", "release")
            addProperty("env", buildFlavor())
            addProperty("os", Build.VERSION.RELEASE)
            addProperty("api", Build.VERSION.SDK_INT)
            LogSanitizer.sanitize(Build.MANUFACTURER, 32)?.let { addProperty("mfr", it) }
            LogSanitizer.sanitize(Build.MODEL, 48)?.let { addProperty("model", it) }
            addProperty("locale", Locale.getDefault().toLanguageTag())
            addProperty("net", networkType(app))
            addProperty("tier", deviceTier(app))
            installId?.let { addProperty("iid", it) }
            // If the consent lookup fails, ads count as disabled and the profile is "full".
            val adsEnabled = runCatching { ConsentProvider.getInstance(app).adsEnabled() }.getOrDefault(false)
            addProperty("profile", if (adsEnabled) "catalog" else "full")
        }
    }

    // coarse network class only: wifi / cell / eth / vpn / other / none
    fun networkType(context: Context): String = runCatching {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val active = cm.activeNetwork
        val caps = active?.let { cm.getNetworkCapabilities(it) }
        when {
            caps == null -> "none"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cell"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "eth"
            else -> "other"
        }
    }.getOrDefault("other")

    fun currentNetworkType(): String? {
        val app = application ?: return null
        return networkType(app)
    }

    // coarse device tier
    private fun deviceTier(context: Context): String = when {
        // A low-RAM device counts as low even when hasEnoughMemory would also be true.
        DeviceMemory.isLowRamDevice(context) -> "low"
        DeviceMemory.hasEnoughMemory(context) -> "high"
        else -> "mid"
    }

    // move a pending crash file into the queue at startup
    private fun drainPendingCrashes() {
        val dir = telemetryDir ?: return
        val pending = File(dir, "pending_crash.jsonl")
        if (!pending.isFile) return
        // A file that cannot be read produces no lines but is still deleted below.
        val lines = runCatching { pending.readLines(Charsets.UTF_8).filter { it.isNotBlank() } }.getOrDefault(emptyList())
        // At most 20 crash lines are carried into the queue; the rest are lost when the file is
        // deleted.
        if (lines.isNotEmpty()) queue?.appendAll(lines.take(20))
        pending.delete()
        log("pending crashes drained=${lines.size} queue=${queue?.size()}")
    }
}
