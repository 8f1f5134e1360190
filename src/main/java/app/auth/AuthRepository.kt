/*
 * Runs the account calls (Google sign-in, email login, registration, password reset and email
 * verification) against ApiService and turns each HTTP outcome into an AuthResult Success or
 * Failure. Login and Google sign-in share runAuthCall, while the other methods repeat the same
 * check of HTTP status, body presence and the body's success flag inline. Each path that grants
 * access calls saveSession, which needs a token, then stores the token and user in SessionManager,
 * refreshes the user from getMe and syncs PushManager. Every call catches any Throwable, so
 * network errors and a missing token become a Failure that carries the throwable instead of being
 * thrown.
 */
package app.auth

import app.auth2.ApiClient
import app.auth2.SessionManager
import app.errormessages.ErrorMessages
import app.errormessages.ResponseParser
import app.notifications.PushManager
import app.result.AuthResult
import com.miritro.app.models.AuthResponse
import com.miritro.app.models.GoogleAuthRequest
import com.miritro.app.models.LoginRequest
import com.miritro.app.models.RegisterRequest
import com.miritro.app.network.ApiService
import com.google.gson.Gson
import retrofit2.Response

/**
 * The api parameter defaults to the shared ApiClient service, and another ApiService can be passed
 * in its place.
 */
class AuthRepository(
    private val api: ApiService = ApiClient.getApiService()
) {
    /**
     * Used only by parseAuthResponse to read error bodies as AuthResponse.
     */
    private val gson = Gson()

    /**
     * Passing isGoogle = true makes runAuthCall use a fixed Google fallback text instead of the
     * status-based message.
     */
    suspend fun loginWithGoogle(idToken: String): AuthResult {
        val request = GoogleAuthRequest(
            idToken,
            SessionManager.getDeviceId(),
            SessionManager.getDeviceName()
        )
        return runAuthCall(isGoogle = true) {
            api.googleLogin(request)
        }
    }

    suspend fun login(email: String, password: String): AuthResult {
        val request = LoginRequest(
            email = email,
            password = password,
            device_id = SessionManager.getDeviceId(),
            device_name = SessionManager.getDeviceName()
        )
        return runAuthCall {
            api.login(request)
        }
    }

    suspend fun register(
        name: String,
        email: String,
        password: String,
        passwordConfirmation: String,
        dob: String
    ): AuthResult {
        val request = RegisterRequest(
            name,
            email,
            password,
            passwordConfirmation,
            dob,
            SessionManager.getDeviceId(),
            SessionManager.getDeviceName()
        )
        return try {
            val response = api.register(request)
            val body = response.body()
            // message is preferred over error, and this value is read only on the failure branch.
            val detectedError = body?.message ?: body?.error
            // A null success flag is treated as success, so only an explicit false, a non-2xx code
            // or an empty body fails.
            if (!response.isSuccessful || body == null || body.success == false) {
                AuthResult.Failure(
                    ErrorMessages.translateMessage(
                        detectedError ?: ErrorMessages.errorBodyMessage(response),
                        "Nao foi possivel criar sua conta."
                    ),
                    statusCode = response.code()
                )
            } else {
                // An account that is unverified or not active still returns FetchSuccess with the
                // body, but no token is stored, so the session stays logged out.
                val userData = body.resolvedUser()
                // Only an already verified and active account gets a session right away
                val isActiveAndVerified = userData != null &&
                    body.verified == true && userData.status == "active"

                if (isActiveAndVerified) {
                    saveSession(body, response.code())
                }
                AuthResult.FetchSuccess(body)
            }
        } catch (e: Throwable) {
            AuthResult.Failure(
                ErrorMessages.translateMessage(ErrorMessages.throwableMessage(e), "Falha de conexao. Tente novamente."),
                throwable = e
            )
        }
    }

    suspend fun requestPasswordReset(email: String): AuthResult {
        return try {
            // The email has its surrounding spaces removed and is lowercased, matching the form
            // sent by resetPassword, sendVerificationCode and verifyEmailCode.
            val response = api.forgotPassword(mapOf("email" to email.trim().lowercase()))
            val body = response.body()
            // Unlike register, a 2xx response with an empty body counts as success here, because
            // only success == false fails.
            if (!response.isSuccessful || body?.success == false) {
                AuthResult.Failure(
                    ErrorMessages.translateMessage(
                        body?.message ?: ErrorMessages.errorBodyMessage(response),
                        "Nao foi possivel enviar o codigo."
                    ),
                    statusCode = response.code()
                )
            } else {
                AuthResult.FetchSuccess(Unit)
            }
        } catch (e: Throwable) {
            // The exception message is returned without translateMessage, so there is no fallback
            // text here.
            AuthResult.Failure(ErrorMessages.throwableMessage(e), throwable = e)
        }
    }

    suspend fun resetPassword(email: String, code: String, newPassword: String): AuthResult {
        return try {
            // The code is trimmed, but newPassword is sent exactly as typed.
            val response = api.resetPassword(
                mapOf(
                    "email" to email.trim().lowercase(),
                    "code" to code.trim(),
                    "new_password" to newPassword
                )
            )
            val body = response.body()
            if (!response.isSuccessful || body?.success == false) {
                AuthResult.Failure(
                    ErrorMessages.translateMessage(
                        body?.message ?: ErrorMessages.errorBodyMessage(response),
                        "Codigo invalido ou expirado."
                    ),
                    statusCode = response.code()
                )
            } else {
                AuthResult.FetchSuccess(Unit)
            }
        } catch (e: Throwable) {
            AuthResult.Failure(ErrorMessages.throwableMessage(e), throwable = e)
        }
    }

    suspend fun sendVerificationCode(email: String): AuthResult {
        return try {
            val response = api.sendVerificationCode(mapOf("email" to email.trim().lowercase()))
            // Only the HTTP status is checked, and the response body is ignored.
            if (response.isSuccessful) {
                AuthResult.FetchSuccess(Unit)
            } else {
                val message = ErrorMessages.errorBodyMessage(response)
                AuthResult.Failure(
                    ErrorMessages.translateMessage(message, "Nao foi possivel enviar o codigo."),
                    statusCode = response.code()
                )
            }
        } catch (e: Throwable) {
            AuthResult.Failure(ErrorMessages.throwableMessage(e), throwable = e)
        }
    }

    suspend fun verifyEmailCode(email: String, code: String): AuthResult {
        val fields = mapOf(
            "email" to email.trim().lowercase(),
            "code" to code.trim(),
            "device_id" to SessionManager.getDeviceId(),
            "device_name" to SessionManager.getDeviceName(),
            "device_type" to "android"
        )
        return try {
            val response = api.checkVerificationCode(fields)
            val body = response.body()
            // Fallback order is the top-level verified flag, then data.verified, then true. For
            // example, verified = null with data.verified = false gives false and a Failure, while
            // both null counts as verified.
            val verified = body?.verified ?: body?.data?.verified ?: true
            if (!response.isSuccessful || body == null || body.success == false || !verified) {
                AuthResult.Failure(
                    ErrorMessages.translateMessage(
                        body?.message ?: body?.data?.message ?: body?.error ?: ErrorMessages.errorBodyMessage(response),
                        "Codigo invalido ou expirado."
                    ),
                    statusCode = response.code()
                )
            } else {
                // If the body has no token, saveSession throws inside this try and the result
                // becomes a Failure.
                saveSession(body, response.code())
                AuthResult.FetchSuccess(body)
            }
        } catch (e: Throwable) {
            AuthResult.Failure(ErrorMessages.throwableMessage(e), throwable = e)
        }
    }

    /**
     * On failure it gathers a message, a requires_verification flag and an email for the caller.
     * On success it stores the session.
     */
    private suspend fun runAuthCall(
        isGoogle: Boolean = false,
        call: suspend () -> Response<AuthResponse>
    ): AuthResult {
        return try {
            val response = call()
            val body = response.body()
            // A 2xx response whose body is not approved takes the failure path too, so the server
            // can reject a login with a 200 status.
            if (!response.isSuccessful || body == null || !body.isApproved) {
                // The error body stream is read once here. Any exception while reading gives null
                // instead of escaping.
                val errorBody = runCatching { response.errorBody()?.string() }.getOrNull()
                val errorResponse = parseAuthResponse(errorBody)
                // Fields in the success body are preferred, then fields parsed from the error
                // body, then a message pulled from the raw JSON.
                val rawMessage = body?.message
                    ?: body?.error
                    ?: errorResponse?.message
                    ?: errorResponse?.error
                    ?: ErrorMessages.parseJsonMessage(errorBody)
                // Both checks run because on a non-2xx response body is usually null and the flag
                // can only be in errorResponse. The receiver is nullable, so a null value gives
                // false unless the message matches.
                val requiresVerification = body.isVerificationRequired(rawMessage) ||
                    errorResponse.isVerificationRequired(rawMessage)
                val message = if (isGoogle) {
                    ErrorMessages.translateMessage(rawMessage, "Não foi possível entrar com o Google. Tente novamente.")
                } else {
                    ErrorMessages.messageForStatus(response.code(), rawMessage)
                }
                AuthResult.Failure(
                    message = message,
                    statusCode = response.code(),
                    extras = buildMap {
                        // The flag is added only when true, and email is added only when one of
                        // the two responses carries it, so extras can be empty.
                        if (requiresVerification) put("requires_verification", "true")
                        (body?.email() ?: errorResponse?.email())?.let { put("email", it) }
                    }
                )
            } else {
                saveSession(body, response.code())
                AuthResult.FetchSuccess(body)
            }
        } catch (e: Throwable) {
            AuthResult.Failure(
                message = ErrorMessages.translateMessage(ErrorMessages.throwableMessage(e), "Falha de conexao. Tente novamente."),
                throwable = e
            )
        }
    }

    /**
     * Blank or invalid JSON gives null instead of throwing.
     */
    private fun parseAuthResponse(raw: String?): AuthResponse? {
        if (raw.isNullOrBlank()) return null
        return runCatching { gson.fromJson(raw, AuthResponse::class.java) }.getOrNull()
    }

    /**
     * The message check is case-insensitive and matches substrings, so a message such as "Conta
     * nao verificada" sets the flag through "verific".
     */
    private fun AuthResponse?.isVerificationRequired(rawMessage: String?): Boolean {
        val message = rawMessage.orEmpty().lowercase()
        return this?.requiresVerification == true ||
            this?.error == "email_not_verified" ||
            message.contains("email_not_verified") ||
            message.contains("verific")
    }

    /**
     * The token check comes first, so nothing is stored or refreshed when the token is missing.
     */
    private suspend fun saveSession(body: AuthResponse, statusCode: Int?) {
        val token = body.resolvedToken()
        if (token.isNullOrBlank()) {
            throw IllegalStateException("Login aprovado, mas o servidor nao retornou token. HTTP $statusCode")
        }

        // The caches are refreshed before the new token and user are saved.
        ContentCacheRepository.refreshCaches()
        SessionManager.saveAuthToken(token)
        body.resolvedUser()?.let { SessionManager.saveUser(it) }
        // A failed or thrown getMe is ignored, leaving the user saved from the login body. A
        // parsed user from getMe replaces it.
        runCatching {
            val meResponse = api.getMe()
            if (meResponse.isSuccessful) {
                ResponseParser.parseUser(meResponse.body())?.let { SessionManager.saveUser(it) }
            }
        }
        PushManager.syncUser()
    }

    /**
     * The top-level email is preferred, then the email of the resolved user.
     */
    private fun AuthResponse?.email(): String? {
        return this?.email ?: this?.resolvedUser()?.email
    }
}
