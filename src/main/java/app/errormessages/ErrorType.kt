/*
 * Maps user-facing error text or a thrown exception onto one of six broad categories. classify
 * strips accents, case and outer spaces, then matches Portuguese and English fragments in a fixed
 * order: Timeout, Offline, SessionExpired, Server and NotFound. The first group that matches wins,
 * and Generic is the fallback. classifyThrowable goes by exception type instead and walks the
 * cause chain.
 */
package app.errormessages

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

enum class ErrorType {
    Offline,
    Server,
    NotFound,
    Timeout,
    SessionExpired,
    Generic,
    ;

    companion object {
        fun classify(message: String?): ErrorType {
            // Null and blank input both end as Generic.
            val text = normalizeText(message.orEmpty())
            if (text.isBlank()) return Generic

            fun includes(fragment: String) = text.contains(fragment)

            // Checked first, so "failed to connect: timed out" is a Timeout rather than Offline.
            if (
                includes("demorou demais") ||
                includes("timeout") ||
                includes("timed out")
            ) {
                return Timeout
            }

            if (
                includes("falha de conexao") ||
                includes("sem internet") ||
                includes("sem conexao") ||
                includes("verifique sua internet") ||
                includes("verifique sua conexao") ||
                includes("unable to resolve host") ||
                includes("failed to connect") ||
                includes("network is unreachable") ||
                includes("connection refused")
            ) {
                return Offline
            }

            // Because Server and NotFound are tested later, a message naming both an expired
            // session and an unavailable server counts as SessionExpired.
            if (includes("sessao expirou") || includes("sessao terminou") || includes("entre novamente")) {
                return SessionExpired
            }

            if (
                includes("servidor indisponivel") ||
                includes("temporariamente indisponivel") ||
                includes("instabilidade") ||
                includes("nao foi possivel carregar este conteudo agora")
            ) {
                return Server
            }

            if (
                includes("nao encontramos") ||
                includes("nao encontrado") ||
                includes("nao esta disponivel") ||
                includes("saiu do ar") ||
                includes("not found")
            ) {
                return NotFound
            }

            return Generic
        }

        fun classifyThrowable(throwable: Throwable?): ErrorType {
            if (throwable == null) return Generic
            // SocketTimeoutException must precede IOException, which it extends. Every other
            // IOException, UnknownHostException included, becomes Offline.
            return when (throwable) {
                is SocketTimeoutException -> Timeout
                is UnknownHostException -> Offline
                is IOException -> Offline
                else -> {
                    // Other exceptions are unwrapped recursively through their cause. A cause
                    // pointing to the same object stops the walk, and an exhausted chain ends as
                    // Generic.
                    throwable.cause?.takeIf { it !== throwable }?.let(::classifyThrowable)
                        ?: Generic
                }
            }
        }

        /** Remove acentos, converte para minúsculas e apara espaços. */
        private fun normalizeText(text: String): String {
            // NFD splits each accented letter into a base letter plus combining marks (\p{Mn}),
            // which the regex removes, so "Sessão Expirou " becomes "sessao expirou".
            val normalized = Normalizer.normalize(text, Normalizer.Form.NFD)
            return Pattern.compile("\\p{Mn}+").matcher(normalized).replaceAll("")
                .lowercase(Locale.ROOT)
                .trim()
        }
    }
}
