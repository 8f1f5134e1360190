/*
 * Stores the lock on/off flag in private SharedPreferences and shows the system prompt. The prompt
 * accepts a weak biometric or the device PIN, pattern or password. showBiometricPrompt checks
 * availability first and reports "not available" through onError. Otherwise the results come back
 * on the main executor. Only success and terminal errors, such as cancel or lockout, are
 * forwarded. A single rejected fingerprint or face leaves the prompt open.
 */
package com.miritro.app.security

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/** The app's biometric lock: its setting, and the prompt that unlocks the app. */
object BiometricPromptManager {
    private const val PREFS = "miritro_security"
    private const val KEY_LOCK_ENABLED = "biometric_lock_enabled"
    // Fingerprint, face or the device PIN/pattern/password.
    private const val AUTHENTICATORS =
        BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL

    /**
     * Defaults to false, so the lock stays off until it is turned on.
     */
    fun isBiometricLockEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_LOCK_ENABLED, false)

    fun setBiometricLockEnabled(context: Context, enabled: Boolean) {
        // apply() writes to disk in the background, but the new value is readable at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_LOCK_ENABLED, enabled).apply()
    }

    /**
     * Any status other than BIOMETRIC_SUCCESS gives false, for example no hardware or nothing
     * enrolled.
     */
    fun canAuthenticate(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS

    fun showBiometricPrompt(
        activity: FragmentActivity,
        title: String,
        subtitle: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        if (!canAuthenticate(activity)) {
            onError("Biometric authentication is not available on this device")
            return
        }
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onError(errString.toString())
        })
        // No negative button is set. Because DEVICE_CREDENTIAL is allowed, the system supplies its
        // own way out, and combining it with a negative button is not permitted.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        prompt.authenticate(info)
    }
}
