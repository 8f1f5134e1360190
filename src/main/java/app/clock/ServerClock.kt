/*
 * Checks whether the device clock agrees with a time reported by the server and returns a
 * ClockStatus. syncClock fetches the server time up to twice, and evaluateDrift compares each
 * result with System.currentTimeMillis against toleranceMillis. parseServerTime, parseTimeElement
 * and parseDateString turn the first usable response field into epoch milliseconds. The class
 * keeps no mutable state between calls.
 */
package app.clock

import android.util.Log
import app.auth.ServerTimeRepository
import app.errormessages.ErrorMessages
import app.network.AuthResult
import com.miritro.app.data.remote.dto.ServerTimeResponse
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlinx.coroutines.delay

/**
 * The default tolerance of 600_000 ms is ten minutes in either direction.
 */
class ServerClock(
    private val repository: ServerTimeRepository = ServerTimeRepository(),
    private val toleranceMillis: Long = 600_000L
) {
    /**
     * Returns Valid as soon as one attempt is within tolerance. Returns Unavailable on a fetch
     * failure or an unparseable time, via the else branch. Otherwise it returns Invalid after both
     * attempts.
     */
    suspend fun syncClock(): ClockStatus {
        var worstDelta: Long? = null
        repeat(2) { attemptIndex ->
            when (val result = repository.fetchServerTime()) {
                is AuthResult.FetchSuccess -> {
                    val status = evaluateDrift(result.data)
                    when (status) {
                        ClockStatus.Valid -> return status
                        is ClockStatus.Invalid -> {
                            // Keeps the smallest drift seen across attempts.
                            worstDelta = minOf(worstDelta ?: status.deltaSeconds, status.deltaSeconds)
                            Log.w(
                                "CvInit",
                                "startup clock drift attempt=${attemptIndex + 1} delta_seconds=${status.deltaSeconds}"
                            )
                            // Waits 350 ms only between the first and second attempt, so no delay
                            // follows the last one.
                            if (attemptIndex < 1) {
                                delay(350)
                            }
                        }
                        else -> return status
                    }
                }
                is AuthResult.Failure -> return ClockStatus.Unavailable(result.message)
            }
        }

        // Reached only when both attempts were Invalid, because every other branch returns early.
        return ClockStatus.Invalid(worstDelta ?: 0L)
    }

    /**
     * Uses the absolute difference, so a device clock that is ahead or behind counts the same. For
     * example, 700_500 ms off gives Invalid(700), while exactly 600_000 ms is still Valid because
     * the check uses <=.
     */
    private fun evaluateDrift(response: ServerTimeResponse): ClockStatus {
        val serverTime = parseServerTime(response)
        if (serverTime == null) {
            // Builds the Unavailable message from response.message, with a fixed Portuguese text
            // as fallback, through ErrorMessages.translateMessage.
            val message = ErrorMessages.translateMessage(
                response.message,
                "Servidor não retornou horário válido."
            )
            return ClockStatus.Unavailable(message)
        }

        val deltaMillis = abs(System.currentTimeMillis() - serverTime)
        return if (deltaMillis <= toleranceMillis) {
            ClockStatus.Valid
        } else {
            ClockStatus.Invalid(deltaSeconds = deltaMillis / 1000)
        }
    }

    /**
     * Fields are tried in the listed order. A field that is null or fails to parse is skipped, so
     * a later field can still supply the time.
     */
    private fun parseServerTime(response: ServerTimeResponse): Long? {
        return listOf(
            response.timestamp,
            response.serverTime,
            response.serverTimeCamel,
            response.time,
            response.now
        ).firstNotNullOfOrNull { candidate -> candidate?.let { parseTimeElement(it) } }
    }

    private fun parseTimeElement(element: JsonElement): Long? {
        // JSON objects, arrays and JsonNull are not primitives, so they yield null here.
        if (!element.isJsonPrimitive) return null
        val primitive = element.asJsonPrimitive
        // Numbers and strings both go through asString, and trimming lets padded values still
        // parse as numbers.
        val raw = runCatching { primitive.asString }
            .getOrNull()
            ?.trim()
            .orEmpty()
        val numericValue = raw.toLongOrNull()

        return if (numericValue != null) {
            // Values below 10^10 are taken as epoch seconds.
            val epochMillis = if (numericValue < 10_000_000_000L) {
                numericValue * 1000
            } else {
                numericValue
            }
            epochMillis
        } else {
            parseDateString(raw)
        }
    }

    /**
     * Patterns are tried in order and the first that parses wins. All are read as UTC because the
     * quoted 'Z' is matched literally, not as an offset.
     */
    private fun parseDateString(value: String): Long? {
        val candidates = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd HH:mm:ss"
        )

        for (pattern in candidates) {
            // runCatching turns a parse exception into null so the next pattern is tried.
            val parsed = runCatching {
                SimpleDateFormat(pattern, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }.parse(value)?.time
            }.getOrNull()

            if (parsed != null) {
                return parsed
            }
        }

        return null
    }
}
