/*
 * Wraps the payment endpoints (Pix charge creation, Pix status polling, plan list, premium status
 * and affiliate code check) so that no HTTP error or thrown exception escapes to the caller. Each
 * suspend method makes one ApiService call, checks response.isSuccessful together with the body
 * fields it needs, and returns AuthResult.FetchSuccess or AuthResult.Failure. The affiliate check
 * returns AffiliateInfo instead. The two Pix methods share extractErrorMessage for their error
 * text.
 */
package app.auth

import com.miritro.app.network.ApiService
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import app.auth2.ApiClient
import app.errormessages.ErrorMessages

import app.result.AuthResult

class PaymentRepository(private val api: ApiService = ApiClient.apiService) {

    /**
     * Reads "message" first and falls back to "error", skipping JSON nulls. When neither is
     * present, translateMessage gets null along with the fixed Portuguese default text.
     */
    private fun extractErrorMessage(obj: JsonObject?, code: Int): String {
        val field = obj?.get("message")?.takeIf { !it.isJsonNull }?.asString
            ?: obj?.get("error")?.takeIf { !it.isJsonNull }?.asString
        return ErrorMessages.translateMessage(field, "Não foi possível processar o pagamento agora.")
    }

    suspend fun createPixPayment(planCode: String, affiliateCode: String?, paymentMethod: String?): AuthResult {
        return try {
            val body = mutableMapOf<String, String>()
            body["plan_code"] = planCode
            // Normalizes the code, so " ab12 " is sent as "AB12". A code that is blank after
            // trimming is left out of the request body.
            affiliateCode?.trim()?.uppercase()?.let { if (it.isNotBlank()) body["affiliate_code"] = it }
            val response = api.createPixPayment(body, paymentMethod)
            // Without a body, the error body is parsed so its message can be reported
            val obj = response.body() ?: response.errorBody()?.string()
                ?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
            // data is read only on success, so a 4xx body that contains "data" still takes the
            // failure branch.
            val data = if (response.isSuccessful) obj?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject else null
            // message_id is the only required field. A missing amount_cents or period_days becomes
            // 0, a missing currency becomes "BRL", and a missing plan_code falls back to the
            // requested code.
            if (response.isSuccessful && data != null && data.has("message_id")) {
                AuthResult.FetchSuccess(
                    PixCharge(
                        messageId = data.get("message_id").asString,
                        pixCode = data.get("pix_code")?.takeIf { !it.isJsonNull }?.asString,
                        amountCents = data.get("amount_cents")?.takeIf { !it.isJsonNull }?.asInt ?: 0,
                        currency = data.get("currency")?.takeIf { !it.isJsonNull }?.asString ?: "BRL",
                        planCode = data.get("plan_code")?.takeIf { !it.isJsonNull }?.asString ?: planCode,
                        periodDays = data.get("period_days")?.takeIf { !it.isJsonNull }?.asInt ?: 0,
                        sandbox = data.get("sandbox")?.takeIf { !it.isJsonNull }?.asBoolean ?: false
                    )
                )
            } else {
                val message = extractErrorMessage(obj, response.code())
                // The raw "error" string is also passed as fieldErrors under the key "error". When
                // it is absent, the map is empty.
                val fields = obj?.get("error")?.takeIf { !it.isJsonNull }?.asString
                    ?.let { mapOf("error" to it) }.orEmpty()
                AuthResult.Failure(message, response.code(), fieldErrors = fields)
            }
        } catch (t: Throwable) {
            // Network failures and Gson type errors, such as asString called on a JSON object,
            // both end up here as a Failure with no HTTP code.
            AuthResult.Failure(ErrorMessages.throwableMessage(t), throwable = t)
        }
    }

    suspend fun getPixPaymentStatus(messageId: String): AuthResult {
        return try {
            val response = api.getPixPaymentStatus(messageId)
            // Only the success body is read here. Retrofit gives a null body on error responses,
            // so failures usually get the default message.
            val obj = response.body()
            // If "data" is present but is not an object, Gson throws. The catch below turns that
            // into a Failure.
            val data = obj?.getAsJsonObject("data")
            if (response.isSuccessful && data != null && data.has("status")) {
                AuthResult.FetchSuccess(
                    PixStatusResult(
                        status = data.get("status").asString,
                        paid = data.get("paid")?.takeIf { !it.isJsonNull }?.asBoolean ?: false
                    )
                )
            } else {
                AuthResult.Failure(extractErrorMessage(obj, response.code()), response.code())
            }
        } catch (t: Throwable) {
            AuthResult.Failure(ErrorMessages.throwableMessage(t), throwable = t)
        }
    }

    suspend fun getPremiumPlans(): AuthResult {
        return try {
            val response = api.getPremiumPlans()
            val body = response.body()
            // A missing or null success flag counts as success. Only an explicit false fails.
            if (response.isSuccessful && body != null && body.success != false) {
                // A null data field yields an empty list rather than a failure.
                AuthResult.FetchSuccess(body.data ?: emptyList<Any>())
            } else {
                AuthResult.Failure(
                    ErrorMessages.translateMessage(body?.message, ErrorMessages.responseMessage(response)),
                    response.code()
                )
            }
        } catch (t: Throwable) {
            AuthResult.Failure(ErrorMessages.throwableMessage(t), throwable = t)
        }
    }

    suspend fun getPremiumStatus(): AuthResult {
        return try {
            val response = api.getPremiumStatus()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                AuthResult.FetchSuccess(body)
            } else {
                AuthResult.Failure(ErrorMessages.responseMessage(response), response.code())
            }
        } catch (t: Throwable) {
            AuthResult.Failure(ErrorMessages.throwableMessage(t), throwable = t)
        }
    }

    suspend fun validateAffiliateCode(code: String): AffiliateInfo {
        val clean = code.trim().uppercase()
        // A blank code returns invalid without any network call.
        if (clean.isBlank()) return AffiliateInfo(false, null)
        return try {
            val response = api.validateAffiliateCode(clean)
            val body = response.body()
            if (response.isSuccessful && body != null && body.valid) {
                AffiliateInfo(true, body.name)
            } else {
                AffiliateInfo(false, null)
            }
        } catch (t: Throwable) {
            // Network errors are reported exactly like an invalid code.
            AffiliateInfo(false, null)
        }
    }
}
