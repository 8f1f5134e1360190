/*
 * Keeps the signed-in session (auth token, user JSON, viewer profile with its token, device id) in
 * encrypted SharedPreferences, or in plain private preferences if the encrypted store cannot be
 * opened. init must run before any other call, because every accessor reads the lateinit prefs or
 * appContext. Reads of the token, user and device id are cached in volatile fields. Token and user
 * writes, logout and store resets call invalidateCache, which bumps a generation counter so that a
 * read begun before the bump does not publish its result. Failed token or user reads, and failed
 * writes, delete and recreate the store through resetSecurePrefs.
 */
package app.auth2

import android.content.Context
import android.content.SharedPreferences
import app.device.DeviceInfoCollector
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.syrilia.NativeApi
import com.miritro.app.domain.profiles.ViewerProfile
import com.miritro.app.models.User
import com.google.gson.Gson

object SessionManager {
    private const val PREFS_NAME = "syrilia_secure_prefs"
    private const val LEGACY_PREFS_NAME = "syrilia_prefs"
    private const val KEY_TOKEN = "auth_token"
    private const val KEY_USER = "auth_user"
    private const val KEY_VIEWER_PROFILE = "viewer_profile"
    private const val KEY_VIEWER_PROFILE_TOKEN = "viewer_profile_token"
    private const val KEY_DEVICE_ID = "device_id"

    private lateinit var prefs: SharedPreferences
    private lateinit var appContext: Context
    private val gson = Gson()

    // Bumped on every invalidation so that a read started before it does not store a stale value.
    @Volatile private var generation = 0
    @Volatile private var cachedDeviceId: String? = null
    /**
     * Starts as Sentinel rather than null, so a loaded "no token" (null) can be cached separately
     * from "not read yet".
     */
    @Volatile private var cachedToken: Any? = Sentinel
    @Volatile private var cachedUser: Any? = Sentinel
    /**
     * Held while bumping generation and while a reader compares its generation and stores its
     * value, so those two steps cannot interleave.
     */
    private val lock = Any()


    /**
     * Any exception while building the AES256-GCM master key or opening the encrypted file falls
     * through to the plain LEGACY_PREFS_NAME file, which is the same file migrateLegacyPrefs reads
     * from.
     */
    private fun createPrefs(context: Context): SharedPreferences {
        return try {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    /**
     * cachedDeviceId uses null for "not loaded", since getDeviceId only ever caches a non-null
     * String.
     */
    private fun invalidateCache() {
        synchronized(lock) {
            generation++
            cachedToken = Sentinel
            cachedUser = Sentinel
            cachedDeviceId = null
        }
    }

    /**
     * Write failures are ignored, and no cache is cleared because the viewer profile is never
     * cached.
     */
    fun clearViewerProfile() {
        runCatching {
            prefs.edit().remove(KEY_VIEWER_PROFILE).remove(KEY_VIEWER_PROFILE_TOKEN).apply()
        }
    }

    fun getDeviceFingerprint(): String {
        return DeviceFingerprint.compute(appContext)
    }

    /**
     * For example, a read starts at generation 3 and logout bumps it to 4 before getOrCreateId
     * returns. The id is still returned but not cached, so the next call reads it again.
     */
    fun getDeviceId(): String {
        cachedDeviceId?.let { return it }
        val gen = generation
        return DeviceInfoCollector.getOrCreateId(appContext, prefs, KEY_DEVICE_ID).also { id ->
            synchronized(lock) { if (gen == generation) cachedDeviceId = id }
        }
    }

    fun getSessionId(): String {
        return DeviceInfoCollector.deviceName()
    }

    fun getAppPackage(): String {
        return appContext.packageName
    }

    fun getAuthToken(): String? {
        // A cached null means no token is stored; only Sentinel triggers a prefs read.
        cachedToken.let { if (it !== Sentinel) return it as String? }
        val gen = generation
        val result = runCatching { prefs.getString(KEY_TOKEN, null) }
        return if (result.isSuccess) {
            val value = result.getOrNull()
            synchronized(lock) { if (gen == generation) cachedToken = value }
            value
        } else {
            // A read that throws, for example on decryption, wipes the whole store, and the caller
            // sees a logged-out state.
            resetSecurePrefs()
            null
        }
    }

    fun getCurrentUser(): User? {
        cachedUser.let { if (it !== Sentinel) return it as User? }
        val gen = generation
        val result = runCatching { prefs.getString(KEY_USER, null) }
        return if (result.isSuccess) {
            val json = result.getOrNull()
            // Malformed JSON parses to null and that null is cached, so it is not reparsed until
            // the next invalidation.
            val parsed = json?.let { try { gson.fromJson(it, User::class.java) } catch (_: Exception) { null } }
            synchronized(lock) { if (gen == generation) cachedUser = parsed }
            parsed
        } else {
            resetSecurePrefs()
            null
        }
    }

    fun getViewerProfile(): ViewerProfile? {
        // Not cached. A read or parse failure returns null without resetting the store.
        val json = runCatching { prefs.getString(KEY_VIEWER_PROFILE, null) }.getOrNull() ?: return null
        return runCatching { gson.fromJson(json, ViewerProfile::class.java) }.getOrNull()
    }

    fun getViewerProfileToken(): String? {
        return runCatching { prefs.getString(KEY_VIEWER_PROFILE_TOKEN, null) }.getOrNull()
    }

    fun init(context: Context) {
        // Only the first call has effect; later calls, even with another context, are ignored.
        if (this::prefs.isInitialized) return
        appContext = context.applicationContext
        prefs = createPrefs(appContext)
        invalidateCache()
        // Runs after prefs exists and the cache is cleared, so the next read sees any migrated
        // token.
        migrateLegacyPrefs()
    }

    fun isLoggedIn(): Boolean = getAuthToken() != null

    /**
     * The device id is kept; only the four session keys are removed. The cache is invalidated on
     * both the success and the reset path, and then the sync, watch-sync and premium state are
     * cleared.
     */
    fun logout() {
        NativeApi.logout()
        val result = runCatching {
            prefs.edit()
                .remove(KEY_TOKEN)
                .remove(KEY_USER)
                .remove(KEY_VIEWER_PROFILE)
                .remove(KEY_VIEWER_PROFILE_TOKEN)
                .apply()
        }
        if (result.isFailure) {
            resetSecurePrefs()
        }
        invalidateCache()
        sync.SyncPolicy.reset()
        com.miritro.app.domain.sync.WatchSyncManager.onLogout()
        ads.state.PremiumAccessManager.clear()
    }

    // Moves a session stored in the plain preferences into the encrypted ones.
    private fun migrateLegacyPrefs() {
        // A token already in the current store takes precedence, so migration only fills an empty
        // session.
        if (prefs.contains(KEY_TOKEN)) return
        val legacy = appContext.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
        // Android hands back the same instance per file name, so identity here means createPrefs
        // fell back to the plain file and there is nothing to move.
        if (legacy === prefs) return
        val token = legacy.getString(KEY_TOKEN, null) ?: return
        val editor = prefs.edit().putString(KEY_TOKEN, token)
        legacy.getString(KEY_USER, null)?.let { editor.putString(KEY_USER, it) }
        legacy.getString(KEY_DEVICE_ID, null)?.let { editor.putString(KEY_DEVICE_ID, it) }
        editor.apply()
        // The device id is copied but left in the plain file; only the token and user are removed
        // there.
        legacy.edit().remove(KEY_TOKEN).remove(KEY_USER).apply()
    }

    private fun resetSecurePrefs() {
        runCatching {
            // If deletion or recreation throws, prefs keeps its previous instance, but the cache
            // is still invalidated below.
            appContext.deleteSharedPreferences(PREFS_NAME)
            prefs = createPrefs(appContext)
        }
        invalidateCache()
    }

    fun saveAuthToken(token: String) {
        val result = runCatching { prefs.edit().putString(KEY_TOKEN, token).apply() }
        if (result.isFailure) resetSecurePrefs()
        // Runs after the in-memory edit, so the next getAuthToken reads the new value back rather
        // than the stale cache.
        invalidateCache()
    }

    fun saveUser(user: User) {
        val result = runCatching { prefs.edit().putString(KEY_USER, gson.toJson(user)).apply() }
        if (result.isFailure) resetSecurePrefs()
        invalidateCache()
    }

    fun saveViewerProfile(profile: ViewerProfile, token: String) {
        val result = runCatching {
            prefs.edit()
                .putString(KEY_VIEWER_PROFILE, gson.toJson(profile))
                .putString(KEY_VIEWER_PROFILE_TOKEN, token)
                .apply()
        }
        // No invalidateCache here, since the profile and its token are read from prefs on every
        // call.
        if (result.isFailure) resetSecurePrefs()
    }

    // Marks a cache slot that has not been loaded yet.
    private object Sentinel
}
