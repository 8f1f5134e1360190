/*
 * Keeps the app's latest update decision in a process-wide StateFlow, backed by the last backend
 * response cached as raw JSON in shared preferences. initialize must run first: it opens the
 * preferences and publishes any cached decision. Until then checkForUpdate, isSnoozed and snooze
 * do nothing. checkForUpdate throttles requests and launches fetchUpdateInfo, which calls the
 * backend on the IO dispatcher and saves successful responses. On any failure it falls back to the
 * cached decision, then publishes the result. Snoozing stores one version code, and openStore
 * launches a store link.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import app.auth2.ApiClient
import app.auth2.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Handles non-blocking checks against the backend update decision
 * endpoint.
 */
object AppUpdateManager {
    /**
     * 30 minutes, which is 1,800,000 ms.
     */
    private const val MIN_CHECK_INTERVAL_MS = 30 * 60 * 1000L

    private lateinit var prefs: SharedPreferences
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope; the Main dispatcher means
     * state updates happen on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val updateInfoState = MutableStateFlow(AppUpdateInfo.EMPTY)

    val updateInfoFlow: StateFlow<AppUpdateInfo> = updateInfoState.asStateFlow()

    /**
     * Written after each fetch and read by checkForUpdate; starting at 0 lets the first check
     * always pass the interval test.
     */
    @Volatile
    private var lastCheckTime: Long = 0L

    private fun readCachedInfoFromPrefs(): AppUpdateInfo {
        val cachedJson = prefs.getString("last_decision_json", null)
        // A corrupt cached entry yields EMPTY rather than an exception.
        val parsed = cachedJson?.let { runCatching { parseUpdateInfo(JSONObject(it)) }.getOrNull() }
        return parsed ?: AppUpdateInfo.EMPTY
    }
    private const val KEY_SNOOZED_CODE = "optional_snoozed_code"
    private const val KEY_LAST_DECISION = "last_decision_json"
    private const val KEY_FETCHED_AT = "fetched_at"

    private fun parseUpdateInfo(json: JSONObject): AppUpdateInfo {
        val available = json.optBoolean("update_available", false)
        // An unavailable decision discards every other field, so the state compares equal to
        // EMPTY.
        if (!available) return AppUpdateInfo.EMPTY

        val versionCode = json.optInt("version_code", 0)
        return AppUpdateInfo(
            updateAvailable = true,
            updateType = UpdateType.parse(json.optString("update_type")),
            versionCode = versionCode,
            versionName = json.optString("version_name", ""),
            changelog = json.optString("changelog", ""),
            storeUrl = json.optString("store_url", ""),
            apkUrl = json.optString("apk_url", ""),
        )
    }

    private suspend fun fetchUpdateInfo() {
        val resolved = withContext(Dispatchers.IO) {
            try {
                // A failing device id lookup sends a null seed instead of aborting the request.
                val deviceId = runCatching { SessionManager.getDeviceId() }.getOrNull()
                val response = ApiClient.apiService.getAppVersion(
                    platform = "android",
                    versionCode = 30,
                    seed = deviceId,
                )

                // Non-successful responses keep the last cached decision instead of clearing it.
                if (!response.isSuccessful) {
                    return@withContext readCachedInfoFromPrefs()
                }

                val jsonString = response.body()?.toString()
                if (jsonString == null) {
                    return@withContext readCachedInfoFromPrefs()
                }

                // Parsing before saving means malformed JSON throws to the catch below and is
                // never cached.
                val parsed = parseUpdateInfo(JSONObject(jsonString))
                prefs.edit()
                    .putString(KEY_LAST_DECISION, jsonString)
                    .putLong(KEY_FETCHED_AT, System.currentTimeMillis())
                    .apply()
                parsed
            } catch (e: Exception) {
                readCachedInfoFromPrefs()
            }
        }

        // Set even after a fallback, so failed fetches are throttled like successful ones.
        lastCheckTime = System.currentTimeMillis()
        updateInfoState.value = resolved
    }

    fun initialize(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("miritro_app_update", Context.MODE_PRIVATE)
        val cachedJson = prefs.getString(KEY_LAST_DECISION, null)
        val parsed = cachedJson?.let { runCatching { parseUpdateInfo(JSONObject(it)) }.getOrNull() }
        // A missing or unparsable cache leaves the state unchanged.
        if (parsed != null) {
            updateInfoState.value = parsed
        }
    }

    fun checkForUpdate(force: Boolean = false) {
        if (!::prefs.isInitialized) return

        val now = System.currentTimeMillis()
        // An available update bypasses the throttle. For example, 10 minutes after a check with no
        // update it skips, but with an update pending it fetches again.
        val shouldCheck = force || (now - lastCheckTime) >= MIN_CHECK_INTERVAL_MS || updateInfoState.value.updateAvailable

        if (shouldCheck) {
            scope.launch {
                fetchUpdateInfo()
            }
        }
    }

    fun isSnoozed(versionCode: Int): Boolean {
        if (!::prefs.isInitialized) return false
        // Only the exact snoozed code matches; a newer version code from the backend is not
        // snoozed.
        return prefs.getInt(KEY_SNOOZED_CODE, -1) == versionCode
    }

    fun openStore(context: Context, info: AppUpdateInfo) {
        // A blank storeUrl falls back to this package's Play Store listing.
        val storeUrl = info.storeUrl.ifBlank { "https://play.google.com/store/apps/details?id=${context.packageName}" }
        // Failures such as no app able to open the link are swallowed.
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)).apply {
                // Needed because the given context may not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    fun snooze(versionCode: Int) {
        if (!::prefs.isInitialized) return
        // Replaces any earlier snoozed code, so only one version can be snoozed at a time.
        prefs.edit().putInt(KEY_SNOOZED_CODE, versionCode).apply()
    }
}
