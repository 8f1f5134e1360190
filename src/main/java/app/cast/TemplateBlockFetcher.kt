package app.cast

import android.util.Base64

import com.miritro.app.cast.KeyVault

import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request

/**
 * Localiza e decifra o bloco oculto (template sr-tpl) embutido numa página.
 *
 * A página é baixada inteira ou por Range; o header do bloco traz o iv
 * (data-i), o tamanho (data-l) e, opcionalmente, data-e="b64" quando o
 * payload vem em base64 no texto. O payload é decifrado com AES/GCM, usando
 * uma chave em hex ou a chave universal do [KeyVault].
 */
object TemplateBlockFetcher {

    /**
     * Byte pattern of the block's opening tag up to its id. The header attributes follow it, up to
     * the first '>'.
     */
    private val TEMPLATE_MARKER =
        "<script type=\"text/template\" id=\"sr-tpl\"".toByteArray(Charsets.UTF_8)

    private const val WORKERS = 8

    private class HttpResult(val status: Int, val body: ByteArray)

    private val client: OkHttpClient by lazy { buildClient() }

    data class BlockInfo(
        val payloadStart: Long,
        val encodedLength: Long,
        val encryptedLength: Long,
        val clearLength: Long,
        val isBase64: Boolean,
    )

    /**
     * HTTP/1.1 only. Up to WORKERS idle connections are kept for 60 s. The 45 s call timeout
     * bounds the whole call, body read included.
     */
    private fun buildClient(): OkHttpClient = OkHttpClient.Builder()
        .protocols(listOf(Protocol.HTTP_1_1))
        .connectionPool(ConnectionPool(WORKERS, 60, TimeUnit.SECONDS))
        .retryOnConnectionFailure(true)
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(35, TimeUnit.SECONDS)
        .callTimeout(45, TimeUnit.SECONDS)
        .build()

    /** Cancelamento cooperativo: guarda o Call em andamento e o cancela
     *  quando [cancel] é chamado. */
    class CallCanceller {
        private val call = AtomicReference<Call?>(null)
        @Volatile private var cancelled: Boolean = false

        fun attach(next: Call) {
            if (cancelled) throw InterruptedIOException("carga cancelada")
            call.set(next)
            // The second check covers a cancel() that ran between the first check and set().
            // Whichever side removes the call from the reference cancels it, so it is cancelled
            // once.
            if (cancelled && call.compareAndSet(next, null)) {
                next.cancel(); throw InterruptedIOException("carga cancelada")
            }
        }
        /**
         * Clears the reference only if it still holds this call, so a newer attached call is kept.
         */
        fun release(done: Call) { call.compareAndSet(done, null) }
        fun cancel() { cancelled = true; call.getAndSet(null)?.cancel() }
        fun isCancelled(): Boolean = cancelled
    }

    data class Block(val iv: ByteArray, val payload: ByteArray)

    /** Extrai atributo de um header HTML simples (name="value"). */
    private fun extractAttribute(header: String, name: String): String {
        /**
         * Takes the first match. An attribute with an empty value fails this pattern and is
         * reported as missing.
         */
        val regex = Regex("""$name="([^"]+)"""")
        return regex.find(header)?.groupValues?.get(1)
            ?: throw RuntimeException("atributo $name ausente no header")
    }

    /**
     * URL-safe alphabet with no padding or line breaks; used for the data-i iv.
     */
    private fun base64Decode(s: String): ByteArray =
        Base64.decode(s, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    /** Espera em fatias de até 100 ms, abortando se a carga for cancelada. */
    private fun sleepUnlessCancelled(millis: Long, canceller: CallCanceller?) {
        // The cancel flag is checked at least every 100 ms. For example, 450 ms sleeps as 100,
        // 100, 100, 100, 50.
        var remaining = millis
        while (remaining > 0) {
            if (canceller?.isCancelled() == true) throw InterruptedIOException("carga cancelada")
            val slice = minOf(remaining, 100L)
            try {
                Thread.sleep(slice)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag before turning it into an IOException, so callers
                // can still see the interrupt.
                Thread.currentThread().interrupt()
                throw InterruptedIOException("carga interrompida").apply { initCause(e) }
            }
            remaining -= slice
        }
    }

    private fun fetchWithRetry(
        url: String,
        range: String?,
        canceller: CallCanceller?,
        retries: Int,
    ): HttpResult {
        // Entre 1 e 3 tentativas.
        val maxTentativas = retries.coerceIn(1, 3)
        var lastErr: Exception? = null
        // After each failed attempt the wait grows linearly: 150, 300, 450 ms.
        for (attempt in 0 until maxTentativas) {
            if (canceller?.isCancelled() == true) throw InterruptedIOException("carga cancelada")
            try {
                return executeOnce(url, range, canceller)
            } catch (oom: OutOfMemoryError) {
                // OOM vira erro tipado e espera mais antes da próxima tentativa.
                lastErr = RuntimeException("OOM ao materializar corpo de $url", oom)
                // Waits 300, 600, 900 ms. The sleep itself checks for cancellation.
                sleepUnlessCancelled((attempt + 1) * 300L, canceller)
                continue
            } catch (err: Exception) {
                lastErr = err
            }
            // Cancelado: não tenta de novo.
            if (canceller?.isCancelled() == true) throw InterruptedIOException("carga cancelada")
            // Backoff cancelável.
            sleepUnlessCancelled((attempt + 1) * 150L, canceller)
        }
        // The last error is kept as the cause. A cancellation exits earlier with
        // InterruptedIOException instead.
        throw RuntimeException("fetch falhou apos $maxTentativas tentativas: $url", lastErr)
    }

    private fun executeOnce(url: String, range: String?, canceller: CallCanceller?): HttpResult {
        // Identity encoding keeps byte offsets and the size limit in raw page bytes, which Range
        // requests and payloadStart rely on.
        val builder = Request.Builder()
                .url(url)
                .addHeader("Accept-Encoding", "identity")
                .addHeader("User-Agent",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/120.0.0.0 Safari/537.36")
        if (range != null) builder.addHeader("Range", range)

        val call = client.newCall(
            builder.get().build(),
        )
        // Registered before execute() so cancel() can abort the connect or the body read. It is
        // released in finally on every exit.
        canceller?.attach(call)
        try {
            call.execute().use { response ->
                val status = response.code
                // Any other status, such as 416 for a range past the end, is thrown and retried by
                // fetchWithRetry.
                if (status != 200 && status != 206)
                    throw RuntimeException("HTTP $status em $url")

                val body = response.body ?: return@executeOnce HttpResult(status, ByteArray(0))
                val contentLength = body.contentLength()
                if (contentLength > 100663296L)
                    throw RuntimeException("corpo grande demais (${contentLength} B) em $url")
                // contentLength() pode faltar (-1): pede ao Okio um byte além do limite
                // de 96 MiB e confere o que ficou no buffer.
                val source = body.source()
                // request() stops early at end of stream. Asking for limit + 1 bytes means exactly
                // 100663296 bytes pass, while 100663297 fail.
                source.request(100663297L)
                if (source.buffer.size > 100663296L)
                    throw RuntimeException("corpo excede 100663296 B em $url")
                return HttpResult(status, source.readByteArray())
            }
        } finally {
            canceller?.release(call)
        }
    }

    /** HTTP GET completo, com retry e backoff. Se `canceller` for informado,
     *  a carga em andamento pode ser cortada por ele. */
    fun fetchBytes(urlStr: String, canceller: CallCanceller? = null, retries: Int = 3): ByteArray {
        return fetchWithRetry(urlStr, null, canceller, retries)
            .let { result -> result.body }
    }

    /** GET Range com fallback total se servidor cai para 200. */
    fun fetchRange(urlStr: String, rangeStart: Long, rangeEnd: Long): ByteArray {
        if (rangeStart < 0 || rangeEnd < rangeStart)
            throw IllegalArgumentException("range invalido: $rangeStart-$rangeEnd")
        val result = fetchWithRetry(urlStr, "bytes=$rangeStart-$rangeEnd", null, 3)
        // 206 means the server honored the range, so the body is already the slice.
        if (result.status == 206) return result.body
        val body = result.body
        // A 200 carries the whole resource, so the slice is cut locally. rangeEnd is inclusive,
        // hence +1, and the end is clamped to the body size.
        val start = rangeStart.toInt()
        val end = minOf(rangeEnd + 1, body.size.toLong()).toInt()
        return if (start < body.size && end > start) body.copyOfRange(start, end) else ByteArray(0)
    }

    /** Lê uma janela inicial crescente (até 512 KiB); baixa a página inteira
     *  se o header do bloco ainda não apareceu. */
    private fun fetchHeaderRange(urlStr: String): ByteArray {
        // The first window is bytes 0..16383 and each pass doubles it: 32, 64, 128, 256, 512 KiB.
        // The next step, 1 MiB, leaves the loop.
        var rangeEnd = 16383L

        while (rangeEnd <= 512L * 1024L) {
            val headerBytes = fetchRange(urlStr, 0, rangeEnd)
            val markerPosition = indexOf(headerBytes, TEMPLATE_MARKER, 0)
            // The marker alone is not enough; the header's closing '>' must also be inside the
            // window.
            if (markerPosition >= 0) {
                var markerEnd = markerPosition
                while (markerEnd < headerBytes.size && headerBytes[markerEnd] != '>'.code.toByte())
                    markerEnd++
                if (markerEnd < headerBytes.size) return headerBytes
            }
            // A full window (more than rangeEnd bytes) means the page may go on. A shorter body is
            // the whole page, so a larger window would not help.
            if (headerBytes.size > rangeEnd) {
                rangeEnd = (rangeEnd + 1L) * 2L - 1L
                continue
            }
            break
        }

        // Reached when the 512 KiB windows ran out or the page ended without a complete header.
        // readBlockInfo then checks the full page again.
        return fetchBytes(urlStr)
    }

    fun readBlockInfo(urlStr: String): BlockInfo {
        val headerBytes = fetchHeaderRange(urlStr)
        val markerPosition = indexOf(headerBytes, TEMPLATE_MARKER, 0)
        if (markerPosition < 0) {
            throw IllegalArgumentException("bloco oculto (sr-tpl) nao encontrado em range inicial")
        }

        var headerEnd = markerPosition
        while (headerEnd < headerBytes.size && headerBytes[headerEnd] != '>'.code.toByte()) {
            headerEnd++
        }
        if (headerEnd >= headerBytes.size) {
            throw IllegalArgumentException("header do bloco oculto incompleto")
        }

        val header = String(headerBytes, markerPosition, headerEnd - markerPosition + 1, Charsets.UTF_8)
        // Byte offset in the page, right after the header's '>'.
        val payloadStart = headerEnd + 1L
        val encodedLength = extractAttribute(header, "data-l").toLong()
        if (encodedLength <= 0L) {
            throw IllegalArgumentException("data-l invalido: $encodedLength")
        }

        val isBase64 = header.contains("data-e=\"b64\"")
        val encryptedLength = if (isBase64) {
            // Padded base64 always has a length that is a multiple of 4.
            if (encodedLength % 4L != 0L) {
                throw IllegalArgumentException("data-l b64 invalido: $encodedLength")
            }
            val payloadEndExclusive = payloadStart + encodedLength
            // '=' can only appear in the last two characters. For example, data-l 24 ending in
            // "==" gives 24 / 4 * 3 - 2 = 16 bytes.
            val padding = fetchRange(urlStr, payloadEndExclusive - 4L, payloadEndExclusive - 1L)
                .takeLast(2)
                .count { it == '='.code.toByte() }
            encodedLength / 4L * 3L - padding
        } else {
            encodedLength
        }
        // GCM appends a 16-byte tag, so anything shorter cannot decrypt. For example, 1016
        // encrypted bytes give 1000 clear bytes.
        if (encryptedLength < 16L) {
            throw IllegalArgumentException("payload AES-GCM curto: $encryptedLength")
        }

        return BlockInfo(payloadStart, encodedLength, encryptedLength, encryptedLength - 16L, isBase64)
    }

    /** Decifra AES/GCM com tag de 128 bits. */
    fun decrypt(key: ByteArray, iv: ByteArray, payload: ByteArray): ByteArray {
        // doFinal verifies the tag. A wrong key, wrong iv or altered payload throws
        // AEADBadTagException and returns no plaintext.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        return cipher.doFinal(payload)
    }

    /** Decifra com a chave em hex quando informada; senão, com a chave
     *  universal do [KeyVault]. */
    fun decryptWithKeyOrVault(hex: String?, iv: ByteArray, payload: ByteArray): ByteArray {
        // A blank hex string counts as absent and falls through to the vault key.
        return if (!hex.isNullOrBlank()) {
            decrypt(hexToBytes(hex), iv, payload)
        } else {
            KeyVault.withUniversalKey { key ->
                decrypt(key, iv, payload)
            }
        }
    }

    /** Extrai iv e payload do bloco oculto da página. Lança
     *  IllegalArgumentException se o bloco faltar ou estiver truncado. */
    fun parseBlock(html: ByteArray): Block {
        val markerPosition = indexOf(html, TEMPLATE_MARKER, 0)
        if (markerPosition < 0) throw IllegalArgumentException("bloco oculto (sr-tpl) não encontrado")
        var headerEnd = markerPosition
        while (headerEnd < html.size && html[headerEnd] != '>'.code.toByte()) headerEnd++
        if (headerEnd >= html.size) throw IllegalArgumentException("header do bloco oculto incompleto")

        val header = String(html, markerPosition, headerEnd - markerPosition + 1, Charsets.UTF_8)
        val iv = base64Decode(extractAttribute(header, "data-i"))
        val payloadStart = headerEnd + 1

        val payload = if (header.contains("data-e=\"b64\"")) {
            // The base64 text runs to the next '<' or the end of the page; data-l is not used on
            // this path.
            val end = generateSequence(payloadStart) { it + 1 }
                .first { it >= html.size || html[it] == '<'.code.toByte() }
            val base64Text = String(html, payloadStart, end - payloadStart, Charsets.UTF_8)
            // Strips line breaks and any other characters outside the standard alphabet before
            // decoding.
            val cleanBase64 = base64Text.replace("""[^A-Za-z0-9+/=]""".toRegex(), "")
            Base64.decode(cleanBase64, Base64.DEFAULT)
        } else {
            // Raw payload: exactly data-l bytes after '>', which must fit inside the page.
            val dataLength = extractAttribute(header, "data-l").toInt()
            if (dataLength <= 0 || payloadStart + dataLength > html.size)
                throw IllegalArgumentException("data-l inválido ou payload truncado (n=$dataLength)")
            html.copyOfRange(payloadStart, payloadStart + dataLength)
        }
        return Block(iv, payload)
    }

    /** Procura um padrão de bytes num array a partir do offset. Ou -1 se não achar.*/
    private fun indexOf(bytes: ByteArray, pattern: ByteArray, start: Int): Int {
        // An empty pattern, or one longer than the input, never matches.
        if (pattern.isEmpty() || pattern.size > bytes.size) return -1
        val maxStart = bytes.size - pattern.size
        if (start > maxStart) return -1
        for (i in start..maxStart) {
            var matches = true
            for (j in pattern.indices) {
                if (bytes[i + j] != pattern[j]) { matches = false; break }
            }
            if (matches) return i
        }
        return -1
    }

    /** Converte uma chave em hex ASCII (64 chars = 32 bytes) em bytes crus.
     *  Espaços em volta são ignorados. */
    fun hexToBytes(hex: String): ByteArray {
        val clean = hex.trim()
        // Exactly 64 hex digits after trimming, giving a 32-byte AES-256 key.
        require(clean.length == 64) { "chave precisa de 64 chars hex (32 bytes), veio ${clean.length}" }
        return ByteArray(32) { i ->
            val hi = Character.digit(clean[i * 2], 16)
            val lo = Character.digit(clean[i * 2 + 1], 16)
            ((hi shl 4) + lo).toByte()
        }
    }
}
