/*
 * Serves playlist and segment requests that arrive as binary frames by fetching them over HTTP and
 * streaming the answer back through the send callback. onMessage decodes each frame and hands
 * request frames to a small thread pool, where serve checks the path, picks the URL from the
 * Source, and either rewrites a playlist in memory or relays the body in chunks. The request id
 * passed along as on tags every reply frame, and cancelledStreams, shared between the decoding
 * thread and the workers, lets a cancel frame stop a transfer between chunks. close flips a
 * volatile flag that every send and loop checks.
 */
package app.webcast

import android.util.Log
import app.bratetor.FrameCodec
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Proxy HLS que roda no telefone e atende os pedidos de playlist e segmentos vindos do WebView.
 *
 * Cada pedido chega como quadro do tipo 0 (`"<id> <caminho>"`); o caminho é conferido contra uma
 * lista de padrões (impedindo que a ponte vire um proxy aberto a URLs arbitrárias), buscado na
 * origem e devolvido em quadros de cabeçalho (1), blocos de até 64 KB (2) e fim (3). Falhas voltam
 * como quadro de erro (4) e cancelamentos chegam como quadro do tipo 5.
 *
 * Duas origens (`Source`):
 *   - **Loopback** - os caminhos são buscados em `origin + caminho` e o prefixo `origin` é removido
 *     da playlist, deixando as referências relativas.
 *   - **Proxy** - host arbitrário: cada referência da playlist é resolvida contra a URL da
 *     playlist e trocada por `/h/<id>`, que o telefone busca por conta própria.
 */
class LocalHlsProxy(
    private val source: Source,
    private val send: (ByteArray) -> Boolean,
    private val bufferedAmount: () -> Long,
) {
    /** De onde a playlist e os segmentos são buscados. */
    sealed interface Source {
        /** Playlists servidas pelo próprio aparelho, buscadas em `origin + caminho`. */
        data class Loopback(val origin: String) : Source

        /**
         * Host arbitrário. [entryUrl] é a URL de entrada; cada URL do host recebe um caminho
         * `/h/<id>` e é buscada pelo telefone quando esse caminho é pedido.
         */
        class Proxy(entryUrl: String) : Source {
            /**
             * The two maps give the lookup in both directions, so a URL seen again in a later
             * playlist keeps its old id.
             */
            private val idToUrl = ConcurrentHashMap<Int, String>()
            private val urlToId = ConcurrentHashMap<String, Int>()
            private val nextId = AtomicInteger(0)
            /**
             * Runs at construction before any playlist is rewritten, so the entry URL gets id 0
             * and path /h/0.
             */
            val entryPath: String = pathFor(entryUrl)

            /**
             * Example: the first new URL after the entry takes id 1 and returns /h/1, and passing
             * the same URL again returns /h/1 without using a new id.
             */
            fun pathFor(url: String): String {
                val id = urlToId.getOrPut(url) {
                    nextId.getAndIncrement().also { idToUrl[it] = url }
                }
                return "/h/$id"
            }

            /**
             * Returns null for a path with no number after /h/ or for a number never handed out,
             * which serve answers with 404.
             */
            fun urlFor(path: String): String? = path.removePrefix("/h/").toIntOrNull()?.let { idToUrl[it] }
        }
    }

    /**
     * Matched against the path without query or fragment; the h/ branch accepts at most six
     * digits.
     */
    private val allowedPaths = Regex(
        "^/(master\\.m3u8|play\\.m3u8|init\\.mp4|seg/\\d+(\\.\\w+)?|(audio|sub)/[A-Za-z0-9._/-]{1,80}|h/\\d{1,6})$"
    )
    // Até três pedidos atendidos em paralelo, em threads daemon.
    private val executor = Executors.newFixedThreadPool(3) { r -> Thread(r, "webcast-bridge").apply { isDaemon = true } }
    /**
     * Holds ids whose transfer should stop; a new request with the same id clears its entry.
     */
    private val cancelledStreams = ConcurrentHashMap.newKeySet<String>()

    // Pedidos atendidos em paralelo escrevem no mesmo canal: cada quadro sai inteiro, um por vez.
    private val sendLock = Any()
    /**
     * Returns false without calling send once close has run, which makes the sending loops stop.
     */
    private fun sendRaw(bytes: ByteArray): Boolean = synchronized(sendLock) {
        !closed && send(bytes)
    }

    fun onMessage(bytes: ByteArray) {
        if (closed) return
        // Frames that fail to decode are dropped without a reply.
        val frame = runCatching { FrameCodec.decode(bytes) }.getOrNull() ?: return
        when (frame.type) {
            // pedido: "<id> <caminho>"
            0 -> {
                // A request with no space yields an empty path, which fails the allowlist and is
                // answered with 403.
                val on = frame.key.substringBefore(' ')
                val path = frame.key.substringAfter(' ', "")
                // Ids that are empty or longer than 12 characters are ignored without any reply.
                if (on.isEmpty() || on.length > 12) return
                cancelledStreams.remove(on)
                executor.execute { serve(on, path) }
            }
            // cancelamento
            5 -> cancelledStreams.add(frame.key)
        }
    }

    /**
     * Volatile because worker threads read it while another thread calls close.
     */
    @Volatile private var closed = false
    fun close() { closed = true; executor.shutdownNow() }

    private fun serve(on: String, path: String) {
        // O fragmento é descartado; a query segue para a origem, mas fica fora da checagem.
        val cleaned = path.substringBefore('#')
        val base = cleaned.substringBefore('?')
        // Example: /seg/12.ts?x=1 is checked as /seg/12.ts and passes, while /other.txt gets a 403
        // error frame.
        if (!allowedPaths.matches(base)) { sendError(on, 403, "fora da lista"); return }
        try {
            val url = when (val src = source) {
                is Source.Loopback -> src.origin + cleaned
                is Source.Proxy -> src.urlFor(base) ?: run { sendError(on, 404, "desconhecido"); return }
            }
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15000; readTimeout = 30000; instanceFollowRedirects = true
            }
            val status = conn.responseCode
            // The origin's own status code is forwarded in the error frame.
            if (status !in 200..299) { conn.disconnect(); sendError(on, status, "origem"); return }
            val contentType = conn.contentType ?: "application/octet-stream"
            // Any of three signals counts: a content type containing mpegurl, a request path
            // ending in .m3u8, or, in Proxy mode, a target URL ending in .m3u8 before its query.
            val isPlaylist = contentType.contains("mpegurl", true) ||
                    cleaned.endsWith(".m3u8") || (source is Source.Proxy && url.substringBefore('?').endsWith(".m3u8"))
            if (isPlaylist) {
                val text = conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                conn.disconnect()
                val body = rewritePlaylist(text, url)
                sendBody(on, body.toByteArray(Charsets.UTF_8), "application/vnd.apple.mpegurl")
                return
            }
            // Segmentos: repassados em blocos de 64 KB conforme chegam da origem.
            val declaredLength = conn.contentLengthLong
            val input = conn.inputStream
            // The block evaluates to true only when the origin stream reached its end; every other
            // exit leaves serve from inside use, after the stream is closed.
            val reachedEnd = input.use {
                if (declaredLength < 0) {
                    // Sem Content-Length: lê o corpo inteiro em memória antes de enviar.
                    val out = ByteArrayOutputStream()
                    it.copyTo(out)
                    sendBody(on, out.toByteArray(), contentType)
                    return
                }
                // The header carries the origin's Content-Length, so chunks follow as they are
                // read rather than after the whole body.
                if (!sendHeader(on, declaredLength, contentType)) return
                val buf = ByteArray(CHUNK)
                while (!closed && !cancelledStreams.contains(on)) {
                    val n = it.read(buf)
                    if (n < 0) {
                        sendEnd(on)
                        return@use true
                    }
                    // The buffer is reused on each read, so only the first n bytes are copied into
                    // the frame.
                    if (!sendChunk(on, buf.copyOf(n))) return
                }
                false
            }
            if (reachedEnd) conn.disconnect()
        } catch (e: Exception) {
            if (!closed) Log.w("WebcastBridge", "falha ao servir $cleaned: ${e.javaClass.simpleName}")
            // Any exception, including a failed connection or resolution, becomes a 502 error
            // frame.
            sendError(on, 502, "erro")
        }
    }

    /** Reescreve referências de segmentos em uma playlist .m3u8 para caminhos da ponte. */
    private fun rewritePlaylist(text: String, itemUrl: String): String =
        when (val src = source) {
            is Source.Loopback ->
                // Remove o prefixo de loopback para que o navegador resolva as referências
                // contra a própria origem.
                text.replace(src.origin, "")
            is Source.Proxy -> {
                // Linhas de URI e atributos URI="..." das tags são resolvidos contra a URL da
                // playlist e trocados pela ponte `/h/<id>`.
                val uri = URI(itemUrl)
                // lines also splits on carriage returns, so the rewritten playlist always uses a
                // bare newline between lines.
                text.lines().joinToString("\n") { line ->
                    if (line.isBlank()) line
                    else if (line.startsWith("#")) {
                        // Example: a tag line with URI="key.bin" in a playlist at a/b/index.m3u8
                        // resolves to a/b/key.bin and gets that URL's /h/ path.
                        line.replace(URI_ATTR_PATTERN) { m ->
                            "URI=\"${src.pathFor(uri.resolve(m.groupValues[1]).toString())}\""
                        }
                    } else {
                        // Every line that is not blank and not a tag is treated as a URI and
                        // replaced whole by its /h/ path.
                        src.pathFor(uri.resolve(line.trim()).toString())
                    }
                }
            }
        }

    /** Envia um corpo já em memória: cabeçalho, blocos de 64 KB e fim. */
    private fun sendBody(on: String, data: ByteArray, contentType: String) {
        // Example: a 150 KB body goes out as a header declaring 153600 bytes, chunks of 65536,
        // 65536 and 22528 bytes, then an end frame.
        if (!sendHeader(on, data.size.toLong(), contentType)) return
        var off = 0
        while (off < data.size) {
            if (closed || cancelledStreams.contains(on)) return
            val end = minOf(off + CHUNK, data.size)
            if (!sendChunk(on, data.copyOfRange(off, end))) return
            off = end
        }
        sendEnd(on)
    }

    // Quadro de cabeçalho (1): tamanho, comprimento do content-type e o content-type.
    private fun sendHeader(on: String, length: Long, contentType: String): Boolean {
        val ct = contentType.take(120).toByteArray(Charsets.UTF_8)
        // Layout: the length as produced by FrameCodec.intToBytes, capped at Int.MAX_VALUE, one
        // byte giving the content type's byte count, then those bytes.
        val payload = FrameCodec.intToBytes(length.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()) +
            byteArrayOf(ct.size.toByte()) + ct
        return sendRaw(FrameCodec.encode(1, on, payload))
    }

    // Quadro de bloco (2).
    private fun sendChunk(on: String, chunk: ByteArray): Boolean {
        // Contrapressão: com o buffer do canal acima do limite alto, espera baixar ao limite baixo.
        if (bufferedAmount() > BACKPRESSURE_HIGH) {
            // Example: at 9 MB buffered the thread sleeps in 15 ms steps until the buffer drops to
            // 1 MB or less; below 8 MB it sends at once.
            while (!closed && bufferedAmount() > BACKPRESSURE_LOW) Thread.sleep(15)
        }
        return sendRaw(FrameCodec.encode(2, on, chunk))
    }
    // Quadro de fim (3).
    private fun sendEnd(on: String) { sendRaw(FrameCodec.encode(3, on)) }
    // Quadro de erro (4): "<status> <motivo>".
    private fun sendError(on: String, status: Int, reason: String) {
        // Result of send is ignored, so a failed error frame goes unnoticed.
        sendRaw(FrameCodec.encode(4, on, "$status $reason".toByteArray(Charsets.UTF_8)))
    }

    companion object {
        /** Tamanho máximo de cada bloco enviado. */
        private const val CHUNK = 64 * 1024
        /** Acima de 8 MB no buffer do canal, o envio espera. */
        private const val BACKPRESSURE_HIGH = 8L * 1024 * 1024
        /** O envio retoma quando o buffer do canal desce a 1 MB. */
        private const val BACKPRESSURE_LOW = 1L * 1024 * 1024
        /**
         * Captures the value between the quotes of each URI attribute; one tag line may contain
         * several.
         */
        private val URI_ATTR_PATTERN = Regex("URI=\"([^\"]+)\"")
    }
}
