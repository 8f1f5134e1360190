package app.telemetry

import com.miritro.app.cast.StreamUtils
import com.google.gson.JsonObject
import androidx.media3.common.PlaybackException

/**
 * Buduje payload błędu odtwarzania (JSON) i przekazuje go do [Telemetry].
 * Błąd może zostać odroczony w [pending] do czasu, aż wiadomo, czy player
 * się podniósł, czy porażka jest ostateczna.
 */
class PlayerErrorReporter {
    /** Snapshot kontekstu odtwarzania potrzebny do klasyfikacji i payloadu. */
    data class Context(
        val url: String,
        val contentId: String?,
        val contentType: String?,
        val season: Int?,
        val episode: Int?,
        val audio: String?,
        val positionMs: Long,
        val casting: Boolean,
    )

    /** Odroczony payload (czekający na RECOVERED lub FATAL); null = nic nie czeka. */
    private var pending: JsonObject? = null

    private fun buildPayload(error: PlaybackException, ctx: Context, retries: Int): JsonObject {
        val payload = JsonObject().also {
            it.addProperty("code", error.errorCode)
            it.addProperty("code_name", error.errorCodeName)
            // A classification failure only leaves media null, so the format is detected from the
            // URL alone.
            val media = runCatching { StreamUtils.classifyStreamType(ctx.url).name }.getOrNull()
            LogSanitizer.detectStreamFormat(ctx.url, media)?.let { fmt -> it.addProperty("media", fmt) }
            LogSanitizer.classifyHost(ctx.url)?.let { h -> it.addProperty("host", h) }
            LogSanitizer.sanitizeTag(ctx.contentType, 16)
                ?.let { t -> it.addProperty("ctype", t) }
            LogSanitizer.sanitizeTag(ctx.contentId, 32)
                ?.let { id -> it.addProperty("cid", id) }
            // Season or episode of zero or below is omitted, not sent.
            ctx.season?.takeIf { it > 0 }?.let { s -> it.addProperty("season", s) }
            ctx.episode?.takeIf { it > 0 }?.let { e -> it.addProperty("episode", e) }
            LogSanitizer.sanitizeTag(ctx.audio, 16)
                ?.let { a -> it.addProperty("audio", a) }
            it.addProperty("screen", "player")
            it.addProperty("retries", retries)
            LogSanitizer.sanitize(StreamUtils.describeErrorChain(error), 160)
                ?.let { cause -> it.addProperty("cause", cause) }
            // Integer division truncates and negatives clamp to 0: 1999 ms gives 1, -1500 ms gives
            // 0.
            it.addProperty("pos_s", (ctx.positionMs / 1000).coerceAtLeast(0L))
            it.addProperty("cast", ctx.casting)
            Telemetry.currentNetworkType()?.let { n -> it.addProperty("net", n) }
        }
        return payload
    }

    /** Dopisuje flagi recovered/fatal i wysyła payload przez [Telemetry.send]. */
    private fun sendReport(obj: JsonObject, recovered: Boolean, fatal: Boolean) {
        obj.addProperty("recovered", recovered)
        obj.addProperty("fatal", fatal)
        Telemetry.send("player_error", obj, fatal)
    }

    /**
     * Returns null when the key is missing or holds an object, array or JSON null.
     */
    private fun getStringField(obj: JsonObject, key: String): String? =
        obj.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * Natychmiast wysyła odroczony błąd jako NIE-fatal i nieodzyskany,
     * bez zmiany liczby prób w payloadzie.
     */
    fun flush() {
        val obj = pending ?: return
        pending = null
        // The flushed payload keeps the retries count captured at onError.
        runCatching { sendReport(obj, recovered = false, fatal = false) }
    }

    /**
     * Raportuje błąd odtwarzania. Przy [deferReport] payload czeka w [pending]
     * na flush/reportFatal/reportRecovered; inaczej od razu idzie jako fatal.
     */
    fun onError(error: PlaybackException, ctx: Context, deferReport: Boolean, retries: Int) {
        runCatching {
            // A new error replaces any deferred one without sending it; if building or
            // recordLastError throws, both are dropped and nothing is sent.
            pending = null
            val obj = buildPayload(error, ctx, retries)
            Telemetry.recordLastError(
                contentId = ctx.contentId,
                code = error.errorCodeName,
                media = getStringField(obj, "media"),
                host = getStringField(obj, "host"),
            )
            if (deferReport) pending = obj else sendReport(obj, recovered = false, fatal = true)
        }
    }

    /** Wysyła odroczony błąd jako fatal z podaną liczbą prób. */
    fun reportFatal(retries: Int) {
        val obj = pending ?: return
        // Clearing before sending means each deferred payload goes out at most once, even if
        // sending throws.
        pending = null
        runCatching {
            // Overwrites the "retries" value set at onError time with the final count.
            obj.addProperty("retries", retries)
            sendReport(obj, recovered = false, fatal = true)
        }
    }

    /** Wysyła odroczony błąd jako odzyskany (NIE-fatal) z podaną liczbą prób. */
    fun reportRecovered(retries: Int) {
        val obj = pending ?: return
        pending = null
        runCatching {
            obj.addProperty("retries", retries)
            sendReport(obj, recovered = true, fatal = false)
        }
    }
}
