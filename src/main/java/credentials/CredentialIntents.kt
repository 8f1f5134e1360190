/*
 * Pulls the outcome of a get-credential request out of an Intent and picks the parsing path by SDK
 * level. On API 34 and later it reads typed framework GetCredentialException and
 * GetCredentialResponse extras. Earlier versions read Bundles stored under the same extra keys.
 * Each parser returns null when its extra is absent, so a caller can try the exception and the
 * response in turn.
 */
package credentials

import android.content.Intent
import android.credentials.GetCredentialException
import android.credentials.GetCredentialResponse
import android.os.Build

/** Helpers to parse CredentialIntent. */
abstract class CredentialIntents {

    companion object {
        /** Gets a [CredentialException] from an [Intent]. */
        fun parseException(intent: Intent): CredentialException? {
            // UPSIDE_DOWN_CAKE is API 34, so only that level and later reach the typed framework
            // classes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return ModernIntents.Companion.parseException(intent)
            }
            return LegacyIntents.Companion.parseException(intent)
        }

        /** Gets a [CredentialResponse] from an [Intent]. */
        fun parseResponse(intent: Intent): CredentialResponse? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return ModernIntents.Companion.parseResponse(intent)
            }
            return LegacyIntents.Companion.parseResponse(intent)
        }
    }

    abstract class ModernIntents {
        companion object {
            fun parseException(intent: Intent): CredentialException? {
                // The class-taking getSerializableExtra overload exists from API 33, and this path
                // runs only at 34 or above.
                val exception =
                    intent.getSerializableExtra(
                        "android.service.credentials.extra.GET_CREDENTIAL_EXCEPTION",
                        GetCredentialException::class.java,
                    )

                return if (exception != null)
                    // Only the framework exception's type string and message carry over.
                    // ExceptionMapper builds the app's own CredentialException from them.
                    ExceptionMapper.create(exception.type, exception.message)
                else null
            }

            fun parseResponse(intent: Intent): CredentialResponse? {
                val response =
                    intent.getParcelableExtra(
                        "android.service.credentials.extra.GET_CREDENTIAL_RESPONSE",
                        GetCredentialResponse::class.java,
                    )

                return if (response != null) {
                    // The framework credential is converted through CredentialData before it is
                    // wrapped, so callers never see the platform type.
                    CredentialResponse(CredentialData.fromCredential(response.credential))
                } else {
                    null
                }
            }
        }
    }

    abstract class LegacyIntents {
        companion object {
            fun parseException(intent: Intent): CredentialException? {
                // The elvis return makes an Intent without this Bundle yield null instead of an
                // exception.
                val exception =
                    intent.getBundleExtra("android.service.credentials.extra.GET_CREDENTIAL_EXCEPTION")
                        ?: return null
                return CredentialException.fromBundle(exception)
            }

            fun parseResponse(intent: Intent): CredentialResponse? {
                val response =
                    intent.getBundleExtra("android.service.credentials.extra.GET_CREDENTIAL_RESPONSE")
                        ?: return null
                return CredentialResponse.fromBundle(response)
            }
        }
    }
}
