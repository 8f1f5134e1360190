package app.consent

import android.content.Context

/**
 * The user's consent choice, kept in preferences. Until a choice is stored there is no consent, so
 * push stays off and ads are not personalised.
 */
class ConsentProvider private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("cv_consent", Context.MODE_PRIVATE)

    fun hasConsent(): Boolean = prefs.getBoolean("consent_given", false)

    fun adsEnabled(): Boolean = hasConsent()

    companion object {
        @Volatile private var instance: ConsentProvider? = null

        fun getInstance(context: Context): ConsentProvider =
            instance ?: synchronized(this) { instance ?: ConsentProvider(context).also { instance = it } }
    }
}
