/*
 * Sends one HTTP/1.1 request over a raw socket and returns the parsed response. send turns the URL
 * into a Target via parseTarget and serialises the request with buildRequest. It then connects
 * with the given timeouts, writes the bytes and passes a buffered stream to readResponse, closing
 * the socket whether or not that succeeds. readResponse skips interim 1xx replies, then picks the
 * body framing (chunked, Content-Length, or read until close) and applies maxResponseBytes. Every
 * request sends Connection: close, so each call uses its own socket and end of stream can mark the
 * end of an unframed body.
 */
package com.miritro.app.cast

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.util.LinkedHashMap

import javax.net.SocketFactory

/**
 * Cliente HTTP/1.1 mínimo sobre socket, usado nas requisições DLNA.
 */
object CastHttpClient {

    /**
     * host and port are used for the TCP connect, while hostHeader and requestPath go into the
     * Host header and request line.
     */
    data class Target(
        val host: String,
        val port: Int,
        val hostHeader: String,
        val requestPath: String,
    )


    /**
     * Blocks until done. Bad URLs, network failures, malformed replies and bodies over
     * maxResponseBytes throw IOException or its subclass ProtocolException. Headers containing CR,
     * LF, or a colon in the name throw IllegalArgumentException from buildRequest.
     */
    fun send(
        method: String,
        url: String,
        headers: List<Pair<String, String>> = emptyList(),
        body: ByteArray? = null,
        socketFactory: SocketFactory = SocketFactory.getDefault(),
        connectTimeoutMs: Int = 8_000,
        readTimeoutMs: Int = 8_000,
        maxResponseBytes: Int = 2 * 1024 * 1024
    ): HttpResponse {
        val t = parseTarget(url)
        val request = buildRequest(method, t, headers, body)

        val socket = socketFactory.createSocket()
        try {
            // The read timeout is set before connecting so it also bounds each wait for response
            // bytes.
            socket.soTimeout = readTimeoutMs
            socket.tcpNoDelay = true
            socket.connect(InetSocketAddress(t.host, t.port), connectTimeoutMs)
            socket.getOutputStream().run {
                write(request)
                flush()
            }
            return readResponse(BufferedInputStream(socket.getInputStream()), method, maxResponseBytes)
        } finally {
            // Errors on close are swallowed so they cannot replace the returned response or an
            // exception already thrown.
            try { socket.close() } catch (_: IOException) {}
        }
    }


    /**
     * headers keys are lowercased by readHeaders, which is why header() lowercases its argument
     * before lookup.
     */
    class HttpResponse(
        val statusCode: Int,
        val reason: String,
        val headers: Map<String, String>,
        val body: ByteArray,
    ) {
        /** Valor de um cabeçalho (case-insensitive); `null` se ausente. */
        fun header(name: String): String? = headers[name.lowercase()]

        fun bodyText(): String = String(body, Charsets.UTF_8)
    }

    // =====================================================================
    //  Montagem da requisição
    // =====================================================================

    fun buildRequest(
        method: String,
        target: Target,
        headers: List<Pair<String, String>>,
        body: ByteArray?,
    ): ByteArray {
        val sb = StringBuilder()
        sb.append(method).append(' ').append(target.requestPath).append(" HTTP/1.1\r\n")
        sb.append("Host: ").append(target.hostHeader).append("\r\n")
        // Names with CR, LF or ':' and values with CR or LF are rejected, so no value can add
        // extra header lines or end the head early.
        headers.forEach { (name, value) ->
            require(
                !name.any { it == '\r' || it == '\n' || it == ':' } &&
                    !value.any { it == '\r' || it == '\n' },
            ) { "cabeçalho inválido" }
            sb.append(name).append(": ").append(value).append("\r\n")
        }
        // Content-Length is sent for any non-null body, even an empty one ("Content-Length: 0"),
        // in which case only the head is returned.
        if (body != null) sb.append("Content-Length: ").append(body.size).append("\r\n")
        sb.append("Connection: close\r\n\r\n")
        val head = sb.toString().toByteArray(Charsets.UTF_8)
        return if (body == null || body.isEmpty()) head else head + body
    }

    // =====================================================================
    //  Leitura da resposta
    // =====================================================================

    fun readResponse(input: InputStream, method: String, maxResponseBytes: Int): HttpResponse {
        // Lê a linha de status; descarta respostas provisórias 1xx e segue.
        var statusCode = 0
        var reason = ""
        var headers: Map<String, String>
        // attempts allows at most eight status lines, so a peer sending endless 1xx replies cannot
        // keep the loop running forever.
        var attempts = 0
        while (true) {
            if (attempts++ >= 8) throw ProtocolException("respostas provisórias demais")
            val statusLine = readLine(input) ?: throw ProtocolException("conexão fechada antes da resposta")
            val parsed = parseStatusLine(statusLine)
            statusCode = parsed.first
            reason = parsed.second
            headers = readHeaders(input)
            // 101 ends the loop like a final status; other 1xx codes, such as 100, are dropped
            // together with their headers.
            if (statusCode !in 100..199 || statusCode == 101) break
        }

        // HEAD replies and 1xx, 204 and 304 statuses carry no body, so no framing header is read
        // for them.
        val noBody = method.equals("HEAD", ignoreCase = true) ||
            statusCode in 100..199 || statusCode == 204 || statusCode == 304
        val body = if (noBody) ByteArray(0) else readBody(input, headers, maxResponseBytes)
        return HttpResponse(statusCode, reason, headers, body)
    }

    /**
     * Example: "HTTP/1.1 200 OK" gives rest "200 OK", code 200 and reason "OK"; "HTTP/1.1 404"
     * gives reason "". The code must be exactly three ASCII digits.
     */
    fun parseStatusLine(line: String): Pair<Int, String> {
        if (!line.startsWith("HTTP/")) throw ProtocolException("linha de status inválida: ${line.take(64)}")
        val sp = line.indexOf(' ')
        if (sp < 0) throw ProtocolException("linha de status inválida: ${line.take(64)}")
        val rest = line.substring(sp + 1).trimStart()
        val codeToken = rest.substringBefore(' ')
        val code = codeToken.toIntOrNull()
            ?.takeIf { codeToken.length == 3 && codeToken.all { c -> c in '0'..'9' } }
            ?: throw ProtocolException("status HTTP inválido: ${line.take(64)}")
        // substring(3) skips the three code digits and trim drops the separating space.
        val reason = if (rest.length > 3) rest.substring(3).trim() else ""
        return code to reason
    }

    /** Lê os cabeçalhos até a linha em branco. Nomes em minúsculas; valores repetidos → vírgula. */
    private fun readHeaders(input: InputStream): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        var lastKey: String? = null
        var count = 0
        while (true) {
            val line = readLine(input) ?: throw ProtocolException("conexão fechada nos cabeçalhos")
            if (line.isEmpty()) break
            if (++count > 128) throw ProtocolException("cabeçalhos demais")
            // A line starting with a space or tab extends the previous header; with no previous
            // header it is parsed as a normal line instead.
            if ((line[0] == ' ' || line[0] == '\t') && lastKey != null) {
                // Continuação de linha (obs-fold) — anexa ao valor anterior.
                map[lastKey] = map[lastKey] + " " + line.trim()
            } else {
                val colon = line.indexOf(':')
                // Lines with no colon, or with the colon first, are skipped instead of failing.
                if (colon <= 0) continue
                val key = line.substring(0, colon).trim().lowercase()
                val value = line.substring(colon + 1).trim()
                // Repeated names are joined with ", ". For example, two "Content-Length: 10" lines
                // become "10, 10", which readBody accepts.
                map[key] = if (key in map) "${map[key]}, $value" else value
                lastKey = key
            }
        }
        return map
    }

    private fun readBody(input: InputStream, headers: Map<String, String>, maxResponseBytes: Int): ByteArray {
        val transferEncoding = headers["transfer-encoding"]
        // Only the last listed coding decides chunking ("gzip, chunked" counts as chunked), and
        // chunked framing wins over Content-Length; only the chunk framing is removed.
        if (transferEncoding != null && transferEncoding.split(',').last().trim().equals("chunked", ignoreCase = true)) {
            return readChunked(input, maxResponseBytes)
        }
        val contentLength = headers["content-length"]
        if (contentLength != null) {
            // Valores repetidos só são aceitos se forem todos iguais.
            val value = contentLength.split(',').map { it.trim() }.distinct().singleOrNull()
                ?.toLongOrNull()
            if (value == null || value < 0) {
                throw ProtocolException("Content-Length inválido: ${contentLength.take(32)}")
            }
            // The limit is checked on the Long first, so toInt below cannot overflow because
            // maxResponseBytes is an Int.
            if (value > maxResponseBytes) throw IOException("resposta DLNA grande demais ($value bytes)")
            return readFully(input, value.toInt())
        }
        // Sem framing → lê até o fim (conexão fecha).
        return readToEnd(input, maxResponseBytes)
    }

    private fun readChunked(input: InputStream, maxResponseBytes: Int): ByteArray {
        val out = ByteArrayOutputStream()
        while (true) {
            val sizeLine = readLine(input) ?: throw ProtocolException("chunked: conexão fechada")
            // Chunk extensions after ';' are dropped. For example, "1a;name=x" becomes "1a", which
            // is 26 bytes.
            val sizeToken = sizeLine.substringBefore(';').trim()
            // toLongOrNull accepts a minus sign, which is why negative sizes are checked
            // separately.
            val size = sizeToken.toLongOrNull(16)
            if (sizeToken.isEmpty() || size == null || size < 0) {
                throw ProtocolException("chunked: tamanho inválido: ${sizeLine.take(32)}")
            }
            if (size == 0L) {
                // Consome trailers até a linha em branco.
                while (true) {
                    // End of stream while reading trailers ends the body normally, since all chunk
                    // data has already been read.
                    val trailer = readLine(input) ?: break
                    if (trailer.isEmpty()) break
                }
                break
            }
            // The limit is checked before reading each chunk, so an oversized declared size is
            // refused without allocating it, and size stays within Int range for toInt.
            if (out.size() + size > maxResponseBytes) throw IOException("resposta DLNA grande demais (chunked)")
            out.write(readFully(input, size.toInt()))
            // Each chunk's data must be followed by an empty line, either CRLF or a bare LF.
            val crlf = readLine(input) ?: throw ProtocolException("chunked: conexão fechada após o chunk")
            if (crlf.isNotEmpty()) throw ProtocolException("chunked: CRLF ausente após o chunk")
        }
        return out.toByteArray()
    }

    /** Lê até o fim da conexão (corpo sem framing / HTTP 1.0). */
    private fun readToEnd(input: InputStream, maxResponseBytes: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8 * 1024)
        while (true) {
            val n = input.read(buf)
            if (n < 0) break
            // The check runs before writing, so the collected body never exceeds maxResponseBytes.
            if (out.size() + n > maxResponseBytes) throw IOException("resposta DLNA grande demais")
            out.write(buf, 0, n)
        }
        return out.toByteArray()
    }

    /** Lê exatamente [length] bytes ou falha se a conexão fechar antes. */
    private fun readFully(input: InputStream, length: Int): ByteArray {
        val result = ByteArray(length)
        var offset = 0
        while (offset < length) {
            // read may return fewer bytes than requested, so the loop continues until length bytes
            // are filled.
            val n = input.read(result, offset, length - offset)
            if (n < 0) throw ProtocolException("conexão fechada: corpo incompleto ($offset de $length bytes)")
            offset += n
        }
        return result
    }

    /** Lê uma linha terminada em LF (aceita CRLF). Bytes lidos um a um — sem `read-ahead`. */
    private fun readLine(input: InputStream): String? {
        val sb = StringBuilder()
        while (true) {
            // Reading single bytes consumes nothing past the line ending, leaving body bytes for
            // readFully or readChunked; send wraps the stream in BufferedInputStream, so each
            // read() is cheap.
            val b = input.read()
            if (b < 0) {
                // End of stream before any byte returns null (a clean close); end of stream
                // partway through a line is a protocol error.
                return if (sb.isEmpty()) null else throw ProtocolException("conexão fechada no meio de uma linha")
            }
            if (b == 0x0A) break
            if (sb.length >= 8 * 1024) throw ProtocolException("linha HTTP longa demais")
            // Each byte becomes one char, so line text is decoded byte-per-char, like Latin-1, not
            // as UTF-8.
            sb.append(b.toChar())
        }
        // A single trailing CR is stripped, so CRLF and bare LF both end a line.
        if (sb.isNotEmpty() && sb[sb.length - 1] == '\r') sb.setLength(sb.length - 1)
        return sb.toString()
    }

    // =====================================================================
    //  URL → destino TCP
    // =====================================================================

    fun parseTarget(url: String): Target {
        val parsed = try { URL(url) } catch (e: MalformedURLException) {
            throw IOException("URL DLNA inválida", e)
        }
        if (!parsed.protocol.equals("http", ignoreCase = true)) {
            throw IOException("esquema não suportado no DLNA: ${parsed.protocol}")
        }
        val rawHost = parsed.host
        if (rawHost.isNullOrEmpty()) throw IOException("URL DLNA sem host")
        val host = rawHost.removePrefix("[").removeSuffix("]")
        val hostForHeader = if (':' in host) "[$host]" else host
        // A URL with no port reports -1, which becomes 80, and port 80 is left out of the Host
        // header.
        val port = if (parsed.port == -1) 80 else parsed.port
        val hostHeader = if (port == 80) hostForHeader else "$hostForHeader:$port"
        val path = parsed.file.ifEmpty { "/" }.let { if (it.startsWith("/")) it else "/$it" }
        return Target(host, port, hostHeader, path)
    }
}
