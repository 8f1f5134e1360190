/*
 * Gathers a snapshot of build, locale, SIM, input-method and hardware properties into a
 * MetricsSyncRequest, and separately keeps a persisted device identifier. collect is the entry
 * point and calls the private helpers in turn. Most helpers catch failures and fall back to empty
 * strings, "unknown" or false, so a missing system service does not abort the snapshot.
 * getOrCreateId stores its ID in the given SharedPreferences under the caller's key and always
 * returns a value starting with "android_". collect instead reads the ID from SessionManager and
 * strips those prefixes through sanitizeId.
 */
package app.device

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodSubtype
import app.auth2.SessionManager
import com.miritro.app.data.remote.dto.MetricsSyncRequest
import java.io.File
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

object DeviceInfoCollector{
    private fun readAppVersion(context: Context): String {
        return try {
            // A null versionName or any throwable from the package lookup both give "unknown".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
        } catch (_: Throwable) {
            "unknown"
        }
    }

    /**
     * Every field defaults to empty, so a missing TelephonyManager or a failed read yields an
     * all-empty snapshot.
     */
    private data class TelephonySnapshot(
        val simCountry: String = "",
        val networkCountry: String = "",
        val simOperator: String = "",
        val simOperatorName: String = ""
    )
    /**
     * Lowercasing with Locale.US keeps the token matching independent of the device locale; null
     * becomes an empty string.
     */
    private  fun normalize(value: String?): String {
        return value?.trim()?.lowercase(Locale.US).orEmpty()
    }
    private fun looksLikeEmulator(): Boolean {
        val fingerprint = normalize(Build.FINGERPRINT)
        val model = normalize(Build.MODEL)
        val manufacturer = normalize(Build.MANUFACTURER)
        val brand = normalize(Build.BRAND)
        val device = normalize(Build.DEVICE)
        val product = normalize(Build.PRODUCT)
        val hardware = normalize(Build.HARDWARE)
        val board = normalize(Build.BOARD)

        // One matching field is enough. Matching is by substring, so a fingerprint with "sdk"
        // anywhere in it counts, while hardware and board must equal "unknown" exactly.
        return containsAny(fingerprint, "generic", "unknown", "sdk", "vbox", "test-keys", "goldfish", "ranchu") ||
            containsAny(model, "emulator", "android sdk", "droid4x", "sdk_gphone") ||
            containsAny(manufacturer, "genymotion", "unknown") ||
            (manufacturer == "google" && model.contains("sdk")) ||
            ((brand == "generic" || brand.contains("android")) && device.contains("generic")) ||
            containsAny(product, "sdk", "vbox86p", "emulator", "simulator") ||
            containsAny(hardware, "goldfish", "ranchu", "vbox86") ||
            hardware == "unknown" ||
            board == "unknown"
    }
    /**
     * Case-sensitive, so callers pass normalized, lowercased values; with no tokens the result is
     * false.
     */
    private  fun containsAny(value: String, vararg tokens: String): Boolean {
        return tokens.any { token -> value.contains(token) }
    }
    private  fun isRooted(): Boolean {
        val tags = Build.TAGS.orEmpty()
        // The "test-keys" tag alone decides the result before any file is checked.
        if (tags.contains("test-keys", ignoreCase = true)) return true

        val suspiciousPaths = listOf(
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk",
            "/system/app/SuperSU/SuperSU.apk",
            "/system/xbin/su",
            "/system/bin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/su/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/bin/.ext/.su",
            "/system/usr/we-need-root/su-backup",
            "/system/xbin/mu",
            "/data/data/com.noshufou.android.su",
            "/data/data/com.thirdparty.superuser",
            "/data/data/eu.chainfire.supersu",
            "/data/data/com.koushikdutta.superuser",
            "/data/data/com.topjohnwu.magisk",
            "/data/adb/magisk",
            "/sbin/.magisk",
            "/cache/.disable_magisk"
        )
        // A path whose check throws, for example on a permission error, counts as absent rather
        // than failing the whole check.
        return suspiciousPaths.any { path ->
            runCatching { File(path).exists() }.getOrDefault(false)
        }
    }
    /**
     * Produces a pipe-joined, de-duplicated list of subtype languages: the current subtype first,
     * then up to 8 enabled subtypes from each of the first 3 enabled input methods. For example, a
     * current "en-US" and enabled "en-US" and "pt-BR" give "en-US|pt-BR".
     */
    private  fun currentInputMethod(context: Context): String {
        return runCatching {
            val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                ?: return@runCatching "unknown"
            // A LinkedHashSet drops repeats while keeping first-seen order, so the current
            // subtype's language leads the output.
            val tokens = LinkedHashSet<String>()
            manager.currentInputMethodSubtype?.let { subtype ->
                subtypeLanguage(subtype)?.let { tokens.add(it) }
            }
            manager.enabledInputMethodList.take(3).forEach { method ->
                manager.getEnabledInputMethodSubtypeList(method, true)
                    .take(8)
                    .forEach { subtype ->
                        subtypeLanguage(subtype)?.let { tokens.add(it) }
                    }
            }
            // No languages found, or any exception inside the block, gives "unknown".
            tokens.joinToString("|").ifBlank { "unknown" }
        }.getOrDefault("unknown")
    }
    private  fun subtypeLanguage(subtype: InputMethodSubtype): String? {
        val languageTag = subtype.languageTag?.trim().orEmpty()
        val locale = subtype.locale?.trim().orEmpty()
        // The language tag is preferred and the locale string is the fallback. Blank in both gives
        // null, so the subtype adds nothing.
        return languageTag.ifBlank { locale }.ifBlank { null }
    }
    private  fun readSimInfo(context: Context): TelephonySnapshot {
        return runCatching {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: return@runCatching TelephonySnapshot()
            // Country codes are lowercased, while operator code and name are only trimmed and keep
            // their case.
            TelephonySnapshot(
                simCountry = normalize(telephony.simCountryIso),
                networkCountry = normalize(telephony.networkCountryIso),
                simOperator = telephony.simOperator?.trim().orEmpty(),
                simOperatorName = telephony.simOperatorName?.trim().orEmpty()
            )
        }.getOrDefault(TelephonySnapshot())
    }
    fun deviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return "$manufacturer $model".trim()
    }

    private  fun sanitizeId(raw: String): String {
        // Prefixes are removed in order, so "android_abc" becomes "abc", and the result is capped
        // at 80 characters.
        val normalized = raw.removePrefix("android_").removePrefix("uuid_").take(80)
        // A blank ID gets a fresh random UUID that is not stored, so it differs on every call.
        return normalized.ifBlank { UUID.randomUUID().toString() }
    }

    suspend fun collect(context: Context): MetricsSyncRequest {
        // All helpers receive the application context instead of the caller's context.
        val appContext = context.applicationContext
        val profile = Locale.getDefault()
        val sim = readSimInfo(appContext)
        val installVersion = readAppVersion(appContext)
        val rawDeviceId = SessionManager.getDeviceId()

        return MetricsSyncRequest(
            timestamp = System.currentTimeMillis(),
            deviceId = sanitizeId(rawDeviceId),
            simCountry = sim.simCountry,
            networkCountry = sim.networkCountry,
            locale = profile.toString(),
            language = profile.language.orEmpty(),
            timezone = TimeZone.getDefault().id,
            appVersion = installVersion,
            simOperator = sim.simOperator,
            simOperatorName = sim.simOperatorName,
            isEmulator = if (looksLikeEmulator()) 1 else 0,
            isRooted = if (isRooted()) 1 else 0,
            fingerprint = Build.FINGERPRINT.orEmpty(),
            brand = "${Build.BRAND.orEmpty()}/${Build.DEVICE.orEmpty()}",
            model = Build.MODEL.orEmpty(),
            manufacturer = "",
            inputMethod = currentInputMethod(appContext),
            hw = HardwareSignalCollector.collectHardwareSignals(appContext)
        )
    }
    /**
     * Returns the first match in this order: a stored "android_" value, the current ANDROID_ID, a
     * stored legacy value, then a newly generated one.
     */
    fun getOrCreateId(context: Context, prefs: SharedPreferences, key: String): String {
        // A blank ANDROID_ID, or one equal to the excluded constant, is treated as unavailable.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.trim()
            ?.takeIf { value -> value.isNotBlank() && value != "9774d56d682e549c" }
        val current = prefs.getString(key, null)?.trim().orEmpty()

        // Once an "android_" value is stored it wins, even over a different ANDROID_ID, so the ID
        // stays stable.
        if (current.startsWith("android_")) {
            return current
        }

        if (androidId != null) {
            val androidScopedId = "android_$androidId"
            // Preferences are written only when the value changes; apply() saves asynchronously.
            if (current != androidScopedId) {
                prefs.edit().putString(key, androidScopedId).apply()
            }
            return androidScopedId
        }

        // A stored value without a known prefix is returned with "android_" added but is not
        // rewritten, so it is derived again on each call. Stored "app_" or "uuid_" values fall
        // through and are replaced.
        if (current.isNotBlank() && !current.startsWith("app_") && !current.startsWith("uuid_")) {
            return "android_$current"
        }

        val generated = "android_${UUID.randomUUID()}"
        prefs.edit().putString(key, generated).apply()
        return generated
    }

}
