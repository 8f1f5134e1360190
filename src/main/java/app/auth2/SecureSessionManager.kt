package app.auth2

import android.util.Base64
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import rq.b0_2
import rq.d0_2
import rq.f0_2
import rq.g0_2

/**
 * Manages the encrypted-session lifecycle:
 *   • Generate an ephemeral key pair.
 *   • Round-trip to `POST /auth/handshake` and parse the server's
 *     response (which carries `sessionId`, `serverPub`, `serverSig`,
 *     `salt`).
 *   • Verify the server's signature.
 *   • Derive the session key.
 *   • Cache it and publish it via getSession.
 *
 * **Error handling.** Any failure during a handshake — HTTP error,
 * `enc_disabled` response, signature mismatch, malformed payload,
 * thrown exception — increments [failureCount] and schedules a cooldown
 * (5s, 10s, 20s, 40s, then capped at 60s). The cooldown stays at the cap
 * until a successful handshake resets the counter.
 */
object SecureSessionManager {

    /** Live snapshot of an established session — never persisted. */
    class Session(
        val id: String,
        val key: ByteArray,         // derived session key
        val expiresAtMs: Long,      // wall-clock ms when the key expires
    ) {
        /**
         * True while [now] is more than 30 s before expiry. Takes `now`
         * from the caller so one `getSession` call uses a single clock
         * reading.
         */
        fun isValidAt(now: Long): Boolean = now < (expiresAtMs - 30_000L)
    }

    // ── Backoff state ──

    private const val MAX_FAILURES = 8     // upper bound of the failure counter
    /**
     * Written only under lock.
     */
    @Volatile private var failureCount = 0
    /**
     * Volatile because the fast path reads it without the lock.
     */
    @Volatile private var backoffUntil = 0L

    /**
     * Set when the last handshake answered `enc_disabled`; the cooldown
     * is then a flat 60 s.
     */
    @Volatile private var encryptionDisabled = false

    private val lock = Any()
    /**
     * Volatile so the lock-free fast path sees a session published under the lock.
     */
    @Volatile private var cachedSession: Session? = null

    /** A single shared HTTP client, built lazily on first use. */
    private val client by lazy { createHttpClient() }

    private fun createHttpClient(): d0_2 = d0_2.a_2()
        .e(15, TimeUnit.SECONDS)
        .V(15, TimeUnit.SECONDS)
        .b()

    /**
     * Return the active session, performing a handshake on demand. Returns
     * `null` when the handshake fails (backoff applies). Thread-safe.
     *
     * The cached session is read first without a lock so the hot path
     * (subsequent calls within a session window) is lock-free. Only the
     * cache-miss / expiry path takes the manager mutex, and the handshake
     * runs while holding it.
     */
    fun getSession(): Session? {
        val now = System.currentTimeMillis()

        // Fast path: a successful, unexpired session is available — no
        // lock, no IO.
        cachedSession?.let { if (it.isValidAt(now)) return it }

        // Cooldown gate.
        if (now < backoffUntil) return null

        // Slow path: re-check state under the lock, then perform the
        // handshake while holding it so only one thread does so at a time.
        return synchronized(lock) {
            // Re-read the clock, because waiting for the lock can span another thread's whole
            // handshake.
            val T = System.currentTimeMillis()
            // Another caller may have just published a fresh session.
            cachedSession?.let { if (it.isValidAt(T)) return@synchronized it }
            // Another caller may have just performed a failed handshake.
            if (T < backoffUntil) return@synchronized null

            // A thrown exception counts as a failed handshake.
            val s = runCatching { performHandshake() }.getOrNull()
            if (s == null) {
                // Capping the counter keeps it from growing without bound. computeBackoffMillis
                // clamps the exponent at 4 anyway.
                failureCount = (failureCount + 1).coerceAtMost(MAX_FAILURES)
                val cooldownMs = computeBackoffMillis()
                // The cooldown runs from the end of the failed handshake, not its start.
                backoffUntil = System.currentTimeMillis() + cooldownMs
            } else {
                failureCount = 0
                backoffUntil = 0L
                cachedSession = s
            }
            // A fresh session is returned without an isValidAt check. With expiresIn of 30 or less
            // it is already invalid, so the next call handshakes again.
            s
        }
    }

    /** Drop the cached session. */
    fun clearSession() {
        // The backoff state is left alone; a call made during a cooldown still returns null.
        synchronized(lock) { cachedSession = null }
    }

    /** True if the last handshake answered `enc_disabled`. */
    val isEncryptionDisabled: Boolean get() = encryptionDisabled

    /**
     * Worked numbers: failureCount 1→5 s, 2→10 s, 3→20 s, 4→40 s, and 5 or more→80 s, capped to 60
     * s. This is called after performHandshake, so the flag reflects that attempt.
     */
    private fun computeBackoffMillis(): Long {
        // If the server disabled encryption, wait a full minute before
        // probing again.
        if (encryptionDisabled) return 60_000L
        // Exponential backoff with a 5s base, doubling per failure,
        // capped at 60s.
        val exp = (failureCount - 1).coerceIn(0, 4)
        val candidate = 5_000L * (1L shl exp)
        return minOf(60_000L, candidate)
    }

    /**
     * Perform one handshake round-trip and return the assembled
     * [Session] on success, or `null` when the server refuses or the
     * reply does not check out. I/O errors are thrown to the caller.
     *
     * A 429 response returns `null` without reading the body.
     */
    private fun performHandshake(): Session? {
        // Reset; only this handshake's response decides the flag.
        encryptionDisabled = false

        // A new key pair is made for every handshake, and the private key stays inside this
        // method.
        val keyPair = SessionCrypto.generateKeyPair()
        val clientPub = SessionCrypto.encodePublicKey(keyPair.public)
        // The same clientPub string is later passed to verifySignature, so the signature is
        // checked against this request's key.
        val payload = JSONObject().apply { put("clientPub", clientPub) }.toString()
        val body = g0_2.a.a(payload, JSON_MEDIA_TYPE)

        // Trim trailing slash before appending the path.
        val base = ApiClient.getBaseUrl().trimEnd('/')
        val request = f0_2.a_2()
            .s("$base/auth/handshake")
            .o(body)
            .a("X-App-Token", SessionManager.getDeviceFingerprint())
            .a("X-Package-Name", SessionManager.getAppPackage())
            .a("X-Device-Type", "android")
            .b()

        // reuse the shared client.
        client.b(request).execute().use { resp ->
            // 429 → rate limited. Treat as a failed handshake so the
            // caller backs off.
            if (resp.p() == 429) {
                // The flag is still false here, so a 429 gets the exponential backoff, not the
                // flat 60 s.
                return null
            }
            if (!resp.F()) {
                return null
            }
            val raw = resp.d()?.u() ?: return null
            // A malformed body throws here; runCatching in getSession turns that into a failed
            // handshake.
            val root = JSONObject(raw)
            if (!root.optBoolean("success", false)) {
                // Remember whether the server reported encryption as disabled.
                val errCode = root.optString("error")
                // Only the exact code "enc_disabled" sets the flag. Any other error leaves it
                // false.
                encryptionDisabled = errCode == "enc_disabled"
                return null
            }
            val data = root.optJSONObject("data") ?: return null

            // optString yields "" for a missing key, which takeIf rejects.
            val sessionId = data.optString("sessionId").takeIf(String::isNotEmpty) ?: return null
            val serverPub = data.optString("serverPub").takeIf(String::isNotEmpty) ?: return null
            val serverSig = data.optString("serverSig").takeIf(String::isNotEmpty) ?: return null
            val saltB64   = data.optString("salt").takeIf(String::isNotEmpty) ?: return null
            // The default is 1800 s. With the 30 s margin in isValidAt, the session is served for
            // 29.5 minutes.
            val sessionExpSecs = data.optLong("expiresIn", 30 * 60L)

            // 1. Verify the server's signature.
            if (!SessionCrypto.verifySignature(serverPub, clientPub, sessionId, serverSig)) {
                // The signature is checked before the server key is decoded or used.
                return null
            }

            // 2. Derive the shared secret and the session key.
            val serverPubKey = SessionCrypto.decodePublicKey(serverPub)
            val shared = SessionCrypto.agreeSecret(keyPair.private, serverPubKey)
            // Invalid Base64 throws and counts as a failed handshake.
            val salt = Base64.decode(saltB64, Base64.NO_WRAP)
            val key = SessionCrypto.deriveKey(shared, salt)
            // Expiry uses the local clock at the time the reply is processed.
            val sessionExpMs = System.currentTimeMillis() + sessionExpSecs * 1000L

            return Session(id = sessionId, key = key, expiresAtMs = sessionExpMs)
        }
    }

    private val JSON_MEDIA_TYPE = b0_2.e.a("application/json; charset=utf-8")
}
