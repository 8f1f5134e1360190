package app.telemetry

/**
 * Turns raw diagnostics into bounded text for telemetry: redacts URLs, e-mails, tokens, secrets,
 * IPs and long numbers, and reduces hosts and stream URLs to a small vocabulary.
 */
object LogSanitizer {

    private val EMAIL_PATTERN = Regex(
        "[A-Za-z0-9._%+-]{1,64}@[A-Za-z0-9-]{1,63}(?:\\.[A-Za-z0-9-]{1,63}){0,8}\\.[A-Za-z]{2,24}"
    )

    private val URL_PATTERN = Regex("\\b([a-zA-Z][a-zA-Z0-9+.-]{1,9})://([^\\s/?#\"'<>]+)[^\\s\"'<>]*")

    private val JWT_PATTERN = Regex("\\beyJ[A-Za-z0-9_-]{6,}\\.[A-Za-z0-9_-]{6,}\\.[A-Za-z0-9_-]{6,}")

    private val BEARER_PATTERN = Regex("(?i)\\bbearer\\s+[A-Za-z0-9._~+/=-]+")

    private val SECRET_PATTERN = Regex(
        "(?i)\\b(token|access_token|refresh_token|api[_-]?key|key|secret|password|passwd|pwd|auth|authorization|signature|sig|session|sid)" +
            "(\\s*[=:]\\s*)(\"?)(?!<)(?!bearer\\b)[^\\s\"&,;)]+"
    )

    private val IPV4_PATTERN = Regex("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")
    private val IPV6_PATTERN = Regex("(?i)\\b(?:[0-9a-f]{1,4}:){3,7}[0-9a-f]{1,4}\\b")
    private val HEX_PATTERN = Regex("(?i)\\b[a-f0-9]{32,}\\b")
    private val BASE64_PATTERN = Regex("\\b[A-Za-z0-9+/_-]{40,}={0,2}")
    private val LONG_NUMBER_PATTERN = Regex("\\b\\d{11,}\\b")
    /**
     * Tab, LF and CR are kept. Other C0 controls and DEL are removed.
     */
    private val CONTROL_CHAR_PATTERN = Regex("[\\u0000-\\u0008\\u000B\\u000C\\u000E-\\u001F\\u007F]")
    private val IPV4_EXACT_PATTERN = Regex("^\\d{1,3}(\\.\\d{1,3}){3}$")
    private val HOST_PATTERN = Regex("^[a-z0-9.-]+$")

    /** Returns "local", "ip", the lowercase host name without port, or null when it can't be classified. */
    fun classifyHost(rawValue: String?): String? {
        if (rawValue.isNullOrBlank()) return null

        val normalized = rawValue
            .trim()
            .lowercase()
            .replace(Regex("^[a-z][a-z0-9+.-]*://"), "")

        val candidate = normalized.split('/', '?', '#').firstOrNull().orEmpty()
        if (candidate.isEmpty()) return null

        val host = normalizeHost(candidate)
        when {
            host == "localhost" || host == "127.0.0.1" -> return "local"
            // normalizeHost collapses every IP to "ip", so loopback is recovered here from the raw
            // candidate.
            host == "ip" -> return if (candidate.startsWith("127.") || candidate.startsWith("[::1]")) "local" else "ip"
            !HOST_PATTERN.matches(host) -> return null
        }
        return host.take(80)
    }

    private fun normalizeHost(candidate: String): String {
        // Userinfo can contain credentials; everything before the final @ is dropped.
        val withoutPort = candidate.substringAfterLast('@').replace(Regex(":\\d+$"), "").lowercase()
        return when {
            // Kept literal so classifyHost can map it to "local".
            withoutPort == "127.0.0.1" -> withoutPort
            IPV4_EXACT_PATTERN.matches(withoutPort) || withoutPort.contains(':') || withoutPort.startsWith("[") -> "ip"
            else -> withoutPort.take(80)
        }
    }

    /** Classifies a stream by its URL extension and [kind]. */
    fun detectStreamFormat(url: String?, kind: String?): String? {
        // Query and fragment are removed first, so "a.mpd?x=1" yields "dash".
        val lowerUrl = url?.substringBefore('?')?.substringBefore('#')?.lowercase().orEmpty()
        return when {
            lowerUrl.endsWith(".mpd") -> "dash"
            kind == "OUR_ENCODE" -> "encode"
            kind == "HLS" || kind == "DISGUISED_HLS" -> "hls"
            lowerUrl.endsWith(".mp4") || lowerUrl.endsWith(".m4v") -> "mp4"
            kind != null || lowerUrl.isNotEmpty() -> "progressive"
            else -> null
        }
    }

    /**
     * Strips control characters, redacts common sensitive material, then enforces [limit].
     * Extremely large inputs are pre-clamped for bounded work. Returns null on failure.
     */
    fun sanitize(rawValue: String?, limit: Int): String? {
        if (rawValue == null) return null
        return runCatching {
            // The 512 extra characters leave room for shortening by redaction while capping regex
            // work on huge inputs.
            val boundedInput = rawValue.take(limit + 512)
            val redacted = CONTROL_CHAR_PATTERN.replace(boundedInput, "")
                .replace(URL_PATTERN) { match ->
                    "${match.groupValues[1].lowercase()}://${normalizeHost(match.groupValues[2])}/…"
                }
                .replace(EMAIL_PATTERN, "<email>")
                .replace(JWT_PATTERN, "<jwt>")
                .replace(BEARER_PATTERN, "Bearer <redacted>")
                .replace(SECRET_PATTERN) { "${it.groupValues[1]}${it.groupValues[2]}${it.groupValues[3]}<redacted>" }
                .replace(IPV4_PATTERN, "<ip>")
                .replace(IPV6_PATTERN, "<ip>")
                .replace(HEX_PATTERN, "<hex>")
                .replace(BASE64_PATTERN, "<tok>")
                .replace(LONG_NUMBER_PATTERN, "<num>")

            // Whitespace-only results become null, and the cut to limit happens after redaction.
            redacted.trim().takeIf { it.isNotEmpty() }?.take(limit)
        }.getOrNull()
    }

    /** Keeps only ASCII letters and digits, '_', '.', ':' and '-', up to [limit] characters. */
    fun sanitizeTag(rawValue: String?, limit: Int): String? {
        if (rawValue == null) return null
        return rawValue.asSequence()
            .filter { it.isLetterOrDigit() && it.code < 0x80 || it == '_' || it == '.' || it == ':' || it == '-' }
            .take(limit.coerceAtLeast(0))
            .joinToString("")
            .takeIf { it.isNotEmpty() }
    }
}
