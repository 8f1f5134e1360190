package app.telemetry

import app.auth2.ApiClient
import app.auth2.DebugFlags
import app.auth2.SessionManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Posts batches to t/batch. Sends Authorization (only when a token is present), X-App-Token,
 * X-Package-Name, X-Device-Type and, when debug flags are on, X-Env. The body is gzipped up front
 * and sent with Content-Encoding: gzip.
 *
 * Uses a copy of the shared client with its interceptors removed and its own timeouts.
 */
object EventUploader {

    enum class UploadResult { OK, RETRY, DROP, UNSUPPORTED, RATE_LIMITED }

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    @Volatile private var lazyClient: OkHttpClient? = null

    /**
     * Double-checked locking on the volatile field builds the client once.
     */
    private fun getClient(): OkHttpClient = lazyClient ?: synchronized(this) {
        lazyClient ?: createClient().also { lazyClient = it }
    }

    private fun createClient(): OkHttpClient {
        // newBuilder shares the connection pool and dispatcher with the shared client. Clearing
        // interceptors affects only this copy.
        val builder = ApiClient.httpClient.newBuilder()
        builder.interceptors().clear()
        builder.networkInterceptors().clear()
        return builder
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Builds the batch body from already-serialized NDJSON [lines]. Lines that parse as JSON objects
     * are embedded verbatim; other lines are skipped. Returns null if no line is a JSON object.
     */
    fun buildPayload(ctx: JsonObject, lines: List<String>): String? {
        val sb = StringBuilder()
        var count = 0
        for (line in lines) {
            // Parsing only validates. Any parse exception counts as not an object.
            val isObject = runCatching { JsonParser.parseString(line).isJsonObject }.getOrDefault(false)
            if (!isObject) continue
            if (count++ > 0) sb.append(',')
            sb.append(line) // already a canonical JSON object — emit as-is
        }
        if (count == 0) return null
        // JsonObject.toString emits JSON, giving {"v":1,"ctx":{…},"events":[{…},{…}]}.
        return "{\"v\":1,\"ctx\":$ctx,\"events\":[$sb]}"
    }

    /** Gzips the UTF-8 [text]. The buffer starts at a quarter of the text length plus 64 bytes. */
    @Throws(IOException::class)
    fun gzip(text: String): ByteArray {
        // For 4000 characters the buffer starts at 1064 bytes and grows as needed.
        val out = java.io.ByteArrayOutputStream(text.length / 4 + 64)
        GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return out.toByteArray()
    }

    fun send(body: String): UploadResult {
        // Building can throw on a bad base URL or on header values OkHttp rejects, such as
        // non-ASCII characters.
        val request = try {
            Request.Builder()
                .url(ApiClient.baseUrl + "t/batch")
                .post(gzip(body).toRequestBody(JSON_MEDIA_TYPE))
                .header("Content-Encoding", "gzip")
                .header("X-App-Token", SessionManager.getDeviceFingerprint())
                .header("X-Package-Name", SessionManager.getAppPackage())
                .header("X-Device-Type", "android")
                .apply {
                    SessionManager.getAuthToken()?.let { header("Authorization", "Bearer $it") }
                    if (DebugFlags.isEnabled) header("X-Env", "1")
                }
                .build()
        } catch (_: Throwable) {
            return UploadResult.RETRY // malformed inputs caught only as a failed attempt, never thrown
        }

        // Connection failures and timeouts also become RETRY.
        return runCatching {
            getClient().newCall(request).execute().use { response ->
                when (response.code) {
                    in 200..299 -> UploadResult.OK
                    // These codes reject the payload itself, so resending it unchanged cannot
                    // succeed.
                    400, 413, 422 -> UploadResult.DROP
                    404, 405 -> UploadResult.UNSUPPORTED
                    429 -> UploadResult.RATE_LIMITED
                    else -> UploadResult.RETRY
                }
            }
        }.getOrDefault(UploadResult.RETRY)
    }
}
