package app.auth2

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

/**
 * App-signature check: the app counts as trusted only when one of the certificates it is signed
 * with has a SHA-256 digest in [trustedDigests].
 */
object RequestSigner {
    // SHA-256 digests (hex, lowercase) of the release signing certificates. None is in this tree.
    private val trustedDigests: Set<String> = emptySet()

    fun isTrustedSignature(context: Context): Boolean = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        val signers = info.signingInfo?.apkContentsSigners ?: return false
        signers.any { signature ->
            val digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
            digest.joinToString("") { "%02x".format(it) } in trustedDigests
        }
    }.getOrDefault(false)
}
