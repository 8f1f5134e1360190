package ads

import ads.state.PremiumAccessManager
import android.content.Context
import android.content.SharedPreferences
import app.auth2.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import org.json.JSONObject

object AdConfigRepository {
    private const val PREFS_NAME = "miritro_ad_config"
    private const val KEY_CONFIG = "config_json"
    private const val KEY_FETCHED_AT = "fetched_at"
    private const val TTL_MS = 15L * 60 * 1000 // 15 minutes

    @Volatile private var cachedConfig: AdConfig? = null
    private lateinit var prefs: SharedPreferences
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var fetchJob: Deferred<AdConfig>? = null
    private val lock = Any()
    // Monotonically incremented on every invalidate() call.
    // A fetch is only allowed to write to the shared cache if it started
    // in the same generation as the current state. This prevents a stale
    // in-flight fetch (started before invalidate()) from overwriting the null
    // assigned by invalidate().
    @Volatile private var generation = 0

    // ── Defaults ──────────────────────────────────────────────────────────────

    private fun defaultConfig() = AdConfig(
        skipAll    = false,
        placements = emptyList(),
    )

    // ── Fetch ─────────────────────────────────────────────────────────────────

    private suspend fun fetchAdConfig(gen: Int): AdConfig {
        return try {
            val response = ApiClient.apiService.getAdConfig()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    val json = body.toString()
                    // Only persist if this fetch belongs to the current generation.
                    // Otherwise a stale request that started before invalidate() could
                    // overwrite SharedPreferences with old data.
                    if (gen == generation) {
                        prefs.edit()
                            .putString(KEY_CONFIG, json)
                            .putLong(KEY_FETCHED_AT, System.currentTimeMillis())
                            .apply()
                    }
                    // The parsed config is returned to the caller even when the generation is
                    // stale; only the shared cache write is skipped.
                    cacheConfig(gen, parseConfig(json))
                } else {
                    // An empty body yields defaults that are neither persisted nor cached in
                    // memory.
                    defaultConfig()
                }
            } else {
                // A failed response falls back to the stored JSON regardless of its age, without
                // caching it in memory, so the next load tries the network again.
                prefs.getString(KEY_CONFIG, null)?.let { parseConfig(it) } ?: defaultConfig()
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate; without this rethrow the generic catch below would turn
            // a cancelled fetch into a fallback config.
            throw e
        } catch (e: Exception) {
            // Network or other errors use the same stored fallback as an unsuccessful response.
            prefs.getString(KEY_CONFIG, null)?.let { parseConfig(it) } ?: defaultConfig()
        }
    }

    /**
     * Always returns the config it was given, whether or not it was stored.
     */
    private fun cacheConfig(gen: Int, config: AdConfig): AdConfig {
        // Only cache if invalidate() was not called since this fetch started.
        // Without this, a stale fetch can override the null left by invalidate().
        if (gen == generation) cachedConfig = config
        return config
    }

    // ── Parse ─────────────────────────────────────────────────────────────────

    private fun parseConfig(json: String): AdConfig {
        return try {
            val root = JSONObject(json)

            // Global kill-switch — skip_all:true shuts down every ad
            if (root.optBoolean("skip_all", false)) return AdConfig(
                skipAll    = true,
                placements = emptyList(),
                )

            // Globais
            val settingsObj = root.optJSONObject("settings")
            val settings = AdSettings(
                testMode                = settingsObj?.optBoolean("test_mode", false) ?: false,
                globalMinIntervalSeconds = settingsObj?.optInt("global_min_interval_seconds", 0) ?: 0,
                shotsFreeEpisodes       = PlacementHelper.clampToRange(
                                             settingsObj?.optInt("shots_free_episodes", 3) ?: 3
                                         ),
            )

            // VIP promo; every flag defaults to false unless the server sets it.
            val vipJson = root.optJSONObject("vip_promo")
            val vipPromo = if (vipJson == null) VipPromo() else VipPromo(
                enabled       = vipJson.optBoolean("enabled",  false),
                gate          = vipJson.optBoolean("gate",      false),
                home          = vipJson.optBoolean("home",      false),
                banner        = vipJson.optBoolean("banner",    false),
                player        = vipJson.optBoolean("player",    false),
                shots         = vipJson.optBoolean("shots",     false),
                headline      = vipJson.optString("headline", "Continue a sua história."),
                cta           = vipJson.optString("cta", "Seja VIP"),
            )

            // Without a placements array, settings and VIP promo are still kept.
            val placementsArray = root.optJSONArray("placements") ?: return AdConfig(
                skipAll    = false,
                placements = emptyList(),
                settings   = settings,
                vipPromo   = vipPromo,
            )
            val placements = ArrayList<AdPlacement>()
            for (i in 0 until placementsArray.length()) {
                // Each entry is parsed on its own; a malformed placement, such as one missing
                // "primary", is dropped and the rest are kept.
                val placement = runCatching {
                    val obj = placementsArray.getJSONObject(i)
                    val primaryObj = obj.getJSONObject("primary")
                    // An explicit null, or a value that is not an object, means no fallback unit.
                    val fallbackObj = if (obj.isNull("fallback")) null else obj.optJSONObject("fallback")
                    val cadenceObj = obj.optJSONObject("cadence")
                    AdPlacement(
                        id = obj.getString("id"),
                        format = obj.getString("format"),
                        primary = AdNetworkUnit(
                            network = primaryObj.getString("network"),
                            unitId = primaryObj.getString("unit_id"),
                        ),
                        fallback = fallbackObj?.let {
                            AdNetworkUnit(
                                network = it.getString("network"),
                                unitId = it.getString("unit_id"),
                            )
                        },
                        cadence = PlacementCadence(
                            triggerEveryN = (cadenceObj?.optInt("trigger_every_n", 1) ?: 1).coerceAtLeast(1),
                            minIntervalSeconds = (cadenceObj?.optInt("min_interval_seconds", 0) ?: 0).coerceAtLeast(0),
                            dailyCap = (cadenceObj?.optInt("daily_cap", 0) ?: 0).coerceAtLeast(0),
                        ),
                    )
                }.getOrNull() ?: continue
                placements.add(placement)
            }
            AdConfig(
                skipAll    = false,
                placements = placements,
                settings   = settings,
                vipPromo   = vipPromo,
            )
        } catch (e: Exception) {
            // JSON that cannot be parsed at all gives defaults.
            defaultConfig()
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    suspend fun loadConfig(): AdConfig {
        // No paywall means no ads — return a skip-all config immediately
        if (!PremiumAccessManager.shouldShowPaywall()) return AdConfig(skipAll = true, placements = emptyList())
        // The in-memory config has no expiry; it stays until invalidate().
        cachedConfig?.let { return it }
        val fetchedAt = prefs.getLong(KEY_FETCHED_AT, 0L)
        // After invalidate() sets fetched_at to 0, the difference far exceeds TTL_MS, so the
        // stored JSON is skipped. A clock set backwards gives a negative difference, which counts
        // as fresh.
        if (System.currentTimeMillis() - fetchedAt <= TTL_MS) {
            prefs.getString(KEY_CONFIG, null)?.let { json ->
                return parseConfig(json).also { cachedConfig = it }
            }
        }
        // Acquire the in-flight job under the same lock as invalidate() writes —
        // eliminates the window where invalidate() could null the job between
        // the isActive check and the read that follows it.
        val job = synchronized(lock) {
            // Concurrent callers share one active request; a finished job is never reused.
            fetchJob?.takeIf { it.isActive } ?: run {
                // Read inside the lock, so the fetch is tagged with the generation current when it
                // started.
                val gen = generation
                scope.async {
                    fetchAdConfig(gen)
                }.also { fetchJob = it }
            }
        }
        // Awaited outside the lock so a slow request blocks neither other callers nor
        // invalidate().
        return job.await()
    }

    fun init(context: Context) {
        // Must run before loadConfig(), which reads prefs and would throw on the uninitialized
        // lateinit.
        prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun invalidate() {
        // Drop the in-flight fetch and bump the generation so it cannot write
        // stale data to either cachedConfig or SharedPreferences after this point.
        synchronized(lock) {
            // Incremented under the lock because @Volatile alone does not make ++ atomic.
            generation++
            fetchJob = null
        }
        cachedConfig = null
        // Guarded so invalidate() before init() does not throw. Zeroing the timestamp forces the
        // next load past the stored JSON.
        if (::prefs.isInitialized) prefs.edit().putLong(KEY_FETCHED_AT, 0L).apply()
    }

    fun getCachedConfig(): AdConfig? = cachedConfig

    fun getVipPromo(): VipPromo? = cachedConfig?.vipPromo
}
