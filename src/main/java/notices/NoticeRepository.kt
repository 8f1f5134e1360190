/*
 * Keeps the current notice list in a state flow, filled from a JSON payload cached in shared
 * preferences and replaced by server fetches. init must run first: it opens the prefs and loads
 * the cached payload, and the refresh paths return early until it has. Refresh calls funnel
 * through awaitRefresh, which shares one in-flight fetch. fetchOnce parses and filters the payload
 * and stores it with its fetch time, falling back to the cache on failure. Read, dismiss and hide
 * actions drop a notice from the flow, record its id, and send a status ack whose errors are
 * ignored.
 */
package notices

import android.content.Context
import android.content.SharedPreferences
import app.auth2.ApiClient
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Caches app notices and fetches them from the server.
 */
object NoticeRepository {
    private const val prefsFile = "miritro_app_notices"
    private const val keyPayload = "last_payload_json"
    private const val keyDismissedIds = "dismissed_ids"
    private const val keyFetchedAtMs = "fetched_at"

    /**
     * That is 900,000 ms for refresh and 300,000 ms for refreshThrottled, both measured from
     * lastFetchedAt.
     */
    private const val minRefreshMs = 15L * 60L * 1000L
    private const val minResumeRefreshMs = 5L * 60L * 1000L

    private lateinit var prefs: SharedPreferences
    /**
     * SupervisorJob keeps one failed child, such as an ack, from cancelling the others, and flow
     * updates land on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Zero at startup, so the first refresh passes the time check; it lives only in memory.
     */
    @Volatile
    private var lastFetchedAt: Long = 0L

    private val notices = MutableStateFlow<List<CacheEntry>>(emptyList())
    val noticesFlow: StateFlow<List<CacheEntry>> = notices.asStateFlow()
    /**
     * These ids are hidden for this process only, and applyFilters checks them on every later
     * parse.
     */
    private val hiddenIds = Collections.synchronizedSet(mutableSetOf<Int>())

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(prefsFile, Context.MODE_PRIVATE)
        // The cached list shows before any fetch, with end times computed from the stored fetch
        // time.
        prefs.getString(keyPayload, null)?.let { json ->
            notices.value = applyFilters(json, getFetchedAt())
        }
    }

    /** Fire-and-forget refresh. Force skips the 15-minute throttle window. */
    fun refresh(force: Boolean = false) {
        if (!::prefs.isInitialized) return
        val now = System.currentTimeMillis()
        // Skips when not forced, the last fetch was under 15 minutes ago and notices are showing,
        // while an empty list always refetches. For example, fetched 10 minutes ago with two
        // notices, a plain call does nothing.
        if (!force && now - lastFetchedAt < minRefreshMs && notices.value.isNotEmpty()) return
        scope.launch {
            awaitRefresh()
        }
    }

    /** Suspends until the in-flight fetch (or a new one) finishes. */
    suspend fun awaitRefresh() {
        if (!::prefs.isInitialized) return
        var current = refreshJob
        // Reuses a running fetch so overlapping callers share one request, and a finished or
        // absent job starts a new one.
        if (current == null || !current.isActive) {
            current = scope.async { fetchOnce() }
            refreshJob = current
        }
        current.await()
    }

    fun refreshThrottled() {
        if (!::prefs.isInitialized) return
        // Unlike refresh, this uses the 5-minute window and ignores whether the list is empty.
        if (System.currentTimeMillis() - lastFetchedAt < minResumeRefreshMs) return
        scope.launch { awaitRefresh() }
    }

    fun markRead(id: Int) {
        persistDismissed(id)
        // The id is persisted so later parses of the cached or fetched payload keep the notice
        // out, except maintenance notices.
        notices.value = notices.value.filter { it.id != id }
        reportStatus(id, "read")
    }

    fun dismiss(id: Int) {
        persistDismissed(id)
        notices.value = notices.value.filter { it.id != id }
        // Same as markRead except for the status sent to the server.
        reportStatus(id, "dismissed")
    }

    /** Acks the notice as seen. */
    fun reportSeen(id: Int) = reportStatus(id, "seen")

    /** Acks the notice as read. */
    fun reportRead(id: Int) = reportStatus(id, "read")

    /** Hides the notice in memory for this session. */
    fun dismissPermanently(id: Int) {
        // Nothing is written to prefs, so after a process restart the cached payload shows this
        // notice again.
        hiddenIds.add(id)
        notices.value = notices.value.filter { it.id != id }
        // Also ack the notice as read on the server.
        reportStatus(id, "read")
    }

    @Volatile
    private var refreshJob: Deferred<Unit>? = null

    private fun reportStatus(id: Int, status: String) {
        scope.launch {
            // Failures are swallowed, and the notice stays removed locally whatever the server
            // answers.
            runCatching {
                withContext(Dispatchers.IO) {
                    ApiClient.apiService.ackNotice(id, mapOf("status" to status))
                }
            }
        }
    }

    private fun persistDismissed(id: Int) {
        if (!::prefs.isInitialized) return
        // Builds a new set from the stored ids rather than editing the set getStringSet returned,
        // then writes it back with ids as strings.
        val existing = loadDismissedIds().map { it.toString() }.toMutableSet()
        existing.add(id.toString())
        prefs.edit().putStringSet(keyDismissedIds, existing).apply()
    }

    /**
     * Defaults to now when no fetch time was stored, so end times then count from load time.
     */
    private fun getFetchedAt(): Long = prefs.getLong(keyFetchedAtMs, System.currentTimeMillis())

    private fun loadCachedNotices(): List<CacheEntry> {
        val payload = prefs.getString(keyPayload, null) ?: return emptyList()
        return applyFilters(payload, getFetchedAt())
    }

    private fun loadDismissedIds(): Set<Int> {
        if (!::prefs.isInitialized) return emptySet()
        val strings = prefs.getStringSet(keyDismissedIds, emptySet()) ?: emptySet()
        // Stored values that don't parse as integers are dropped.
        return strings.mapNotNull { it.toIntOrNull() }.toSet()
    }

    private suspend fun fetchOnce() {
        val fresh = withContext(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getAppNotices("android", 30)
                // A non-success response gives a null payload, so the cache is used and not
                // overwritten.
                val body = if (response.isSuccessful) response.body() else null
                val payload = body?.toString()
                if (payload == null) {
                    // Network/server error — keep showing what we have cached.
                    loadCachedNotices()
                } else {
                    val now = System.currentTimeMillis()
                    // Stores the raw payload with its fetch time so init can rebuild the list and
                    // its end times after a restart.
                    prefs.edit()
                        .putString(keyPayload, payload)
                        .putLong(keyFetchedAtMs, now)
                        .apply()
                    applyFilters(payload, now)
                }
            } catch (_: Exception) {
                // On failure, fall back to the cached payload.
                loadCachedNotices()
            }
        }
        // Set even when the cache was used, so a failed fetch also starts the throttle windows.
        lastFetchedAt = System.currentTimeMillis()
        notices.value = fresh
    }

    private fun parseNotices(json: String, fetchedAtMs: Long): List<CacheEntry> {
        return try {
            val root = JSONObject(json)
            // A missing or non-array notices key yields an empty list.
            val arr = root.optJSONArray("notices") ?: return emptyList()
            (0 until arr.length()).mapNotNull { i ->
                runCatching {
                    val o = arr.getJSONObject(i)
                    val id = o.getInt("id")
                    CacheEntry(
                        id = id,
                        type = NoticeType.parse(o.optString("type")),
                        priority = NoticePriority.parse(o.optString("priority")),
                        title = o.optString("title", ""),
                        body = o.optString("body", ""),
                        actionLabel = o.optString("action_label", ""),
                        actionUrl = o.optString("action_url", ""),
                        dismissible = o.optBoolean("dismissible", true),
                        status = o.optString("status", "unseen"),
                        endsAtMs = when {
                            o.isNull("ends_in_seconds") -> null
                            // The end time is relative to the fetch: fetched at 1,000,000 ms with
                            // ends_in_seconds 60 gives 1,060,000, while a JSON null or absent key
                            // gives no end.
                            o.has("ends_in_seconds") -> fetchedAtMs + o.optLong("ends_in_seconds", 0L) * 1000L
                            else -> null
                        },
                    )
                }.getOrNull()
            }
        } catch (_: Exception) {
            // Malformed top-level JSON yields an empty list.
            emptyList()
        }
    }

    private fun applyFilters(json: String, fetchedAtMs: Long): List<CacheEntry> {
        val dismissed = loadDismissedIds()
        // Maintenance notices pass regardless of persisted or session-hidden ids.
        return parseNotices(json, fetchedAtMs).filter { entry ->
            entry.type == NoticeType.MAINTENANCE || (!dismissed.contains(entry.id) && !hiddenIds.contains(entry.id))
        }
    }
}
