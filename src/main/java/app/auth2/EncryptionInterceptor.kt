/*
 * Attaches the current session id to requests on allow-listed paths and turns encrypted JSON
 * responses back into plain ones, throwing IOException when a target response cannot be accepted.
 * intercept checks PathAllowlist, takes a session from SessionStore (or makes a bare request when
 * there is none), sends the request with X-CV-Session, and then handles enc_unavailable, 409
 * renewal and decryption failure, each with at most one extra attempt. decryptResponse reads the
 * body's "d" field and passes it to SessionCrypto.decryptPayload with the session's sharedSecret.
 */
package app.auth2

import java.io.IOException

import org.json.JSONObject

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Interceptor OkHttp do NÍVEL 3.
 *
 * Nas rotas-alvo ([PathAllowlist]), envia o id da sessão no header
 * {@code X-CV-Session} e decifra a resposta marcada com {@code X-CV-Enc: 1}.
 *
 * Fail-closed: erro de handshake, downgrade (resposta-alvo sem {@code X-CV-Enc: 1})
 * ou falha de decifração, nas rotas-alvo, lançam {@link IOException}.
 */
class EncryptionInterceptor : Interceptor {
    /**
     * Returning Nothing lets reject end an elvis, when or if branch without a dummy value.
     */
    private fun reject(detail: String): Nothing = throw IOException("$FAILURE_MESSAGE ($detail)")

    /**
     * A null session leaves the request unchanged; otherwise X-CV-Session is set, replacing any
     * earlier value.
     */
    private fun withSession(request: Request, session: SessionStore.Session?): Request =
        if (session == null) {
            request
        } else {
            request.newBuilder().header("X-CV-Session", session.id).build()
        }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Paths outside the allowlist skip all session and decryption handling.
        if (!PathAllowlist.isAllowed(original.url.encodedPath)) {
            return chain.proceed(original)
        }

        var session = SessionStore.current()
        if (session == null) {
            if (SessionStore.isPassThrough()) return chain.proceed(original)
            // Sem sessão: uma chamada direta. 503/502/504 → handshake inalcançável,
            // fail-closed na hora; 2xx sem sessão → não cifrada, fail-closed;
            // 409 → tenta de novo com a sessão atual; demais respostas seguem como vieram.
            val bootstrap = chain.proceed(original)
            when {
                bootstrap.code == 503 || bootstrap.code == 502 || bootstrap.code == 504 -> {
                    bootstrap.close()
                    reject("handshake indisponível (upstream)")
                }
                bootstrap.code in 200..299 -> {
                    bootstrap.close()
                    reject("resposta-alvo não cifrada sem sessão (downgrade)")
                }
                // Codes other than 2xx, 409 and 502–504 (for example 401 or 404) are returned
                // untouched; only 409 falls through to reread the session.
                bootstrap.code != 409 -> return bootstrap
            }
            bootstrap.close()
            // The 409 suggests a session may now exist, so the store is read again; if it is still
            // empty, the request is either rejected or, in pass-through mode, resent without a
            // session.
            session = SessionStore.current() ?: run {
                if (!SessionStore.isPassThrough()) reject("handshake indisponível")
                return chain.proceed(original)
            }
        }

        // Toda resposta-alvo deve sair cifrada; não cifrada → renovar sessão,
        // tentar de novo e só então fail-closed.
        var response = chain.proceed(withSession(original, session))
        if (response.code == 503) {
            // peekBody reads at most 512 bytes without consuming the body, so a 503 without
            // "enc_unavailable" continues below intact; a read failure counts as an empty reason.
            val reason = runCatching { response.peekBody(512L).string() }.getOrDefault("")
            if (reason.contains("enc_unavailable")) {
                // Cifra indisponível no servidor: repete a requisição sem sessão e
                // só aceita resposta 2xx.
                response.close()
                return chain.proceed(original).apply {
                    if (code !in 200..299) {
                        close()
                        reject("enc_unavailable (redis)")
                    }
                }
            }
        }
        // Only a 409 marked X-CV-Renew: 1 triggers one renewal and one resend; a second 409 is
        // rejected whatever its headers.
        if (response.code == 409 && response.header("X-CV-Renew") == "1") {
            response.close()
            SessionStore.renew()
            session = SessionStore.current() ?: run {
                if (SessionStore.isPassThrough()) return chain.proceed(original)
                reject("re-handshake falhou após 409")
            }
            response = chain.proceed(withSession(original, session))
            if (response.code == 409) {
                response.close()
                reject("409 persistente (header removido?)")
            }
        }

        // decryptResponse consumes the body even when it fails, so the response is closed and the
        // request is retried once under a renewed session, which must return an encrypted and
        // decryptable reply.
        if (response.header("X-CV-Enc") == "1") {
            decryptResponse(response, session.sharedSecret)?.let { return it }
            response.close()

            SessionStore.renew()
            val refreshed = SessionStore.current() ?: if (SessionStore.isPassThrough()) {
                return chain.proceed(original)
            } else {
                reject("sem sessão para decifrar")
            }

            val retry = chain.proceed(withSession(original, refreshed))
            if (retry.header("X-CV-Enc") != "1") {
                retry.close()
                reject("resposta sem cifra após renovar (downgrade)")
            }

            return decryptResponse(retry, refreshed.sharedSecret)
                ?: run {
                    retry.close()
                    reject("falha ao decifrar após renovar")
            }
        }

        // An unencrypted target response still triggers a renewal; it is returned only if the
        // store then has no session and reports pass-through.
        SessionStore.renew()
        if (SessionStore.current() == null && SessionStore.isPassThrough()) {
            return response
        }
        response.close()
        reject("resposta-alvo não cifrada (downgrade)")
    }

    private fun decryptResponse(
        response: Response,
        secret: ByteArray,
    ): Response? {
        // string() reads and closes the body; null covers a missing body, non-JSON text, a missing
        // or empty "d" (optString gives ""), and any decryption failure.
        val bodyStr = response.body?.string() ?: return null
        val dB64 = try {
            JSONObject(bodyStr).optString("d")
        } catch (_: Throwable) {
            null
        }

        if (dB64.isNullOrEmpty()) return null

        val decryptedBytes = SessionCrypto.decryptPayload(secret, dB64) ?: return null

        // The old length, encoding and X-CV-Enc headers describe the encrypted body, so they are
        // removed once the decrypted bytes replace it.
        return response.newBuilder()
            .body(decryptedBytes.toResponseBody(JSON_MEDIA_TYPE))
            .removeHeader("X-CV-Enc")
            .removeHeader("Content-Length")
            .removeHeader("Content-Encoding")
            .build()
    }

    private companion object {
        const val FAILURE_MESSAGE = "Nível 3: resposta não cifrada bloqueada"
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
