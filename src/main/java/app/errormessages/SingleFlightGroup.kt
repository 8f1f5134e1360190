/*
 * Deduplicates concurrent suspend loads, so callers that pass the same key in the same auth scope
 * share one Deferred and get the same result or exception. Each caller's key is prefixed with a
 * scope string built from hashed session tokens, so different sessions never share a load. The map
 * of flights and each flight's reference count change only while the map is locked. The last
 * caller to leave removes the entry and cancels the load if it is still running.
 */
package app.errormessages

import app.auth2.SessionManager
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class SingleFlightGroup(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    private val authScopeProvider: () -> String = { currentKey() }
) {
    private val inFlight = HashMap<String, Flight>()

    companion object {
        private val DEFAULT: SingleFlightGroup = SingleFlightGroup()
        fun getDefault(): SingleFlightGroup = DEFAULT

        fun currentKey(): String {
            return buildKey(SessionManager.getAuthToken(), SessionManager.getViewerProfileToken())
        }

        fun buildKey(token: String?, profile: String?): String {
            // With no token the scope is "guest"; otherwise a null profile is replaced by
            // "main-profile" before hashing, giving "<hash>:<hash>".
            if (token.isNullOrBlank()) return "guest"
            val profileKey = profile ?: "main-profile"
            return "${sha256Hex(token)}:${sha256Hex(profileKey)}"
        }

        private fun sha256Hex(value: String): String {
            val bytes = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
            // Keeps the first 16 digest bytes, giving 32 hex characters.
            return bytes.take(16).joinToString(separator = "") { b -> "%02x".format(b) }
        }
    }

    // Executa `loader` apenas uma vez por (escopo de autenticação, chave). Consumidores concorrentes reaproveitam
    // o mesmo voo e recebem o mesmo resultado.
    suspend fun singleFlight(key: String, loader: suspend () -> Any?): Any? {
        // For example, a guest asking for "messages" gets the key "guest|messages".
        val scopedKey = "${authScopeProvider()}|$key"
        val flight: Flight = synchronized(inFlight) {
            // Completed or cancelled flights are not reused; a new flight replaces them in the
            // map.
            val existing = inFlight[scopedKey]?.takeIf { it.deferred.isActive }
            // The lazy Deferred is registered and counted while the lock is held, and started
            // explicitly afterwards.
            val current = existing ?: Flight(scope.async(start = CoroutineStart.LAZY) { loader() }).also {
                inFlight[scopedKey] = it
            }
            current.refCount++
            current.deferred.start()
            current
        }
        try {
            return flight.deferred.await()
        } finally {
            // O último interessado remove o voo e cancela o carregamento.
            synchronized(inFlight) {
                flight.refCount--
                if (flight.refCount <= 0) {
                    // The identity check stops this caller from removing a newer flight stored
                    // under the same key.
                    if (inFlight[scopedKey] === flight) {
                        inFlight.remove(scopedKey)
                    }
                    if (flight.deferred.isActive) {
                        flight.deferred.cancel(CancellationException("single-flight: sem interessados"))
                    }
                }
            }
        }
    }

    private class Flight(val deferred: Deferred<Any?>) {
        var refCount: Int = 0
    }

}
