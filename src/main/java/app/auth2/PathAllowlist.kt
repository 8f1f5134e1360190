/*
 * Decides by path prefix which requests the encryption layer handles.
 */
package app.auth2

/**
 * Decide quais paths da cadeia OkHttp passam pela camada do NÍVEL 3.
 * A checagem é por prefixo de path (a query é ignorada).
 */
object PathAllowlist {
    private val allowedPrefixes: List<String> = listOf(
        "/catalog",
        "/playback",
        "/search",
        "/feed",
        "/shots",
    )

    fun isAllowed(path: String): Boolean {
        val p = path.substringBefore('?').ifEmpty { "/" }
        // "/feed" and "/feed/1" match, but "/feedback" does not.
        return allowedPrefixes.any { prefix -> p == prefix || p.startsWith("$prefix/") }
    }
}
