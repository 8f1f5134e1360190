package app.auth2

import android.content.Context
import java.security.MessageDigest

/** The app token of this install: a SHA-256 of its device id and package name, as hex. */
object DeviceFingerprint {
    fun compute(context: Context): String {
        val raw = "${SessionManager.getDeviceId()}:${context.packageName}"
        return MessageDigest.getInstance("SHA-256").digest(raw.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
