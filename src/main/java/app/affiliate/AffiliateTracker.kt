/*
 * Reads the Play install referrer once per install and keeps any affiliate code from it in private
 * shared preferences, along with a flag marking the check as done. The connection callback parses
 * the referrer with extractRefCode. saveRefCode and getSavedRefCode share the prefs field, so
 * initPrefs must run first; until then they do nothing or return null.
 */
package app.affiliate

import android.content.Context
import android.content.SharedPreferences
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

object AffiliateTracker {
  private const val prefsName = "miritro_affiliate"
  private const val keyRefCode = "ref_code"
  private const val keyInstallChecked = "ref_install_checked"

  private var prefs: SharedPreferences? = null
  /**
   * Accepts "AFF" followed by 3 to 21 uppercase letters or digits, so a code is 6 to 24 characters
   * long; callers uppercase the text before matching.
   */
  private val codeRegex = Regex("^AFF[A-Z0-9]{3,21}$")

  fun checkInstallReferrer(context: Context) {
    initPrefs(context)
    val p = prefs ?: return
    // Once the flag is set, later calls never connect again.
    if (p.getBoolean(keyInstallChecked, false)) return

    val reader = runCatching { InstallReferrerClient.newBuilder(context.applicationContext).build() }.getOrNull() ?: return
    runCatching {
      reader.startConnection(
        object : InstallReferrerStateListener {
          override fun onInstallReferrerSetupFinished(responseCode: Int) {
            try {
              // Only response codes 0 and 2 set the flag, so any other code leaves it unset and a
              // later call retries.
              if (responseCode == 0) {
                val referrer = runCatching { reader.installReferrer.installReferrer }.getOrNull()
                val code = extractRefCode(referrer)
                // A code that is already saved, for example by saveRefCode, is never overwritten
                // by the referrer.
                if (code != null && getSavedRefCode() == null) {
                  p.edit().putString(keyRefCode, code).apply()
                }
                p.edit().putBoolean(keyInstallChecked, true).apply()
              } else if (responseCode == 2) {
                p.edit().putBoolean(keyInstallChecked, true).apply()
              }
            } catch (e: Exception) {
              // Errors are ignored; the client is closed in any case.
            } finally {
              runCatching { reader.endConnection() }
            }
          }

          override fun onInstallReferrerServiceDisconnected() { }
        }
      )
    }
  }

  /** Finds an affiliate code in a raw referrer string, either as a whole, as a known query value or anywhere in it. */
  fun extractRefCode(raw: String?): String? {
    val input = raw?.trim().orEmpty()
    if (input.isBlank()) return null
    val upper = input.uppercase()
    if (codeRegex.matches(upper)) return upper

    // Example: "utm_source=x&ref=aff123" yields ref to aff123, which uppercases to AFF123 and
    // matches. Parts with no '=' or a leading '=' are dropped, and for a repeated key the last
    // value wins.
    val pairs = input
      .split('&', ';', '?')
      .mapNotNull { part ->
        val idx = part.indexOf('=')
        if (idx <= 0) return@mapNotNull null
        val k = part.substring(0, idx).trim().lowercase()
        val v = part.substring(idx + 1).trim()
        k to v
      }.toMap()

    // Keys are tried in this order, so a valid value under an earlier key wins.
    val keys = listOf("ref", "aff", "affiliate", "affiliate_code", "code", "utm_content", "utm_term", "utm_source", "utm_campaign")
    for (k in keys) {
      val candidate = pairs[k]?.uppercase().orEmpty()
      if (codeRegex.matches(candidate)) return candidate
    }

    // The search runs on the original input, so the "AFF" prefix must already be uppercase, but
    // the tail may be any case; the first hit of at most 24 characters is returned.
    val fallback = Regex("AFF[A-Za-z0-9]{3,21}").find(input)?.value?.uppercase()
    return fallback
  }

  fun saveRefCode(raw: String?) {
    val p = prefs ?: return
    // A null or blank argument stores null, which clears any saved code.
    val code = raw?.trim()?.uppercase()?.takeIf { it.isNotBlank() }
    p.edit().putString(keyRefCode, code).apply()
  }

  fun getSavedRefCode(): String? {
    val p = prefs ?: return null
    return p.getString(keyRefCode, null)?.takeIf { it.isNotBlank() }
  }

  fun initPrefs(context: Context) {
    // Only the first context passed in is used.
    if (prefs != null) return
    prefs = context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
  }
}
