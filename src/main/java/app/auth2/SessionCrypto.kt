/*
 * Holds the key agreement and cryptography for the encrypted session layer. generateKeyPair,
 * encodePublicKey and decodePublicKey handle P-256 keys as Base64 SPKI. agreeSecret gives a raw
 * ECDH secret and deriveKey turns it into a 32-byte AES key with HKDF-SHA256 under a fixed info
 * label. verifySignature checks the server's handshake signature against the embedded public key,
 * and decryptPayload opens the "d" payloads that EncryptionInterceptor receives. Failures in
 * verifySignature and decryptPayload come back as false or null rather than exceptions.
 */
package app.auth2

import android.util.Base64

import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Suporte ECDH (P-256), HKDF-SHA256 e AES-GCM para a camada cifrada do NÍVEL 3.
 */
object SessionCrypto {

    /** Chave pública EC do servidor (Base64 SPKI), usada para verificar a assinatura do handshake. */
    private const val DEFAULT_CVSE_PUB =
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEUe2sWfD3Z5ixDov72lFiVMCTEYsPUoU72EdZ0r2DfZ53BoZ8PRz5KT9XpBhctsRea+kpp2g8FASnJI1pUYxoRg=="

    @Volatile private var serverPublicKey: PublicKey? = null

    private val INFO = "exampleapp-enc-v1".toByteArray()

    private fun getServerPublicKey(): PublicKey {
        var key = serverPublicKey
        if (key == null) {
            key = decodePublicKey(DEFAULT_CVSE_PUB)
            serverPublicKey = key
        }
        return key
    }

    // --- ECDH Handshake Layer ---

    fun generateKeyPair(): KeyPair {
        val kpg = KeyPairGenerator.getInstance("EC")
        kpg.initialize(ECGenParameterSpec("secp256r1"))
        return kpg.generateKeyPair()
    }

    fun decodePublicKey(b64: String): PublicKey {
        val pub = Base64.decode(b64, Base64.NO_WRAP)
        return KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(pub))
    }

    fun encodePublicKey(pub: PublicKey): String {
        return Base64.encodeToString(pub.encoded, Base64.NO_WRAP)
    }

    /**
     * ECDH raw shared secret.
     */
    fun agreeSecret(priv: PrivateKey, peerPub: PublicKey): ByteArray {
        val ka = KeyAgreement.getInstance("ECDH")
        ka.init(priv)
        // ECDH has a single phase, so lastPhase is true on the only doPhase call.
        ka.doPhase(peerPub, true)
        return ka.generateSecret()
    }

    /**
     * HKDF-SHA256 para arbitrário byte length.
     */
    fun hkdfExpand(ikm: ByteArray, salt: ByteArray, info: ByteArray, outLen: Int): ByteArray {
        // HKDF extract then expand: PRK = HMAC(salt, ikm), then T(i) = HMAC(PRK, T(i-1) || info ||
        // i) starting from an empty T(0).
        val mac = Mac.getInstance("HmacSHA256")
        
        // PRK = HMAC(salt, ikm)
        mac.init(SecretKeySpec(salt, "HmacSHA256"))
        val prk = mac.doFinal(ikm)
        
        mac.init(SecretKeySpec(prk, "HmacSHA256"))
        var t = ByteArray(0)
        val result = ArrayList<Byte>(outLen)
        var counter = 1
        
        // Each pass adds up to 32 bytes, so deriveKey's 32 needs one block while 40 would need
        // two, with the second cut to 8 bytes.
        while (result.size < outLen) {
            mac.reset()
            mac.update(t)
            mac.update(info)
            mac.update(counter.toByte())
            t = mac.doFinal()
            for (b in t) {
                if (result.size < outLen) {
                    result.add(b)
                }
            }
            counter++
        }
        return result.toByteArray()
    }

    /**
     * The output length of 32 bytes selects AES-256 when the key reaches decryptPayload.
     */
    fun deriveKey(shared: ByteArray, salt: ByteArray): ByteArray {
        return hkdfExpand(shared, salt, INFO, 32)
    }

    /**
     * Verifica assinatura ECDSA do handshake.
     */
    fun verifySignature(serverPubB64: String, clientPubB64: String, sessionId: String, sigB64: String): Boolean {
        return try {
            // The signed message is the decoded server key, then the decoded client key, then the
            // session id bytes; verification always uses the embedded server key, not
            // serverPubB64.
            val data = Base64.decode(serverPubB64, Base64.NO_WRAP) + 
                       Base64.decode(clientPubB64, Base64.NO_WRAP) + 
                       sessionId.toByteArray()
            
            val sig = Signature.getInstance("SHA256withECDSA")
            sig.initVerify(getServerPublicKey())
            sig.update(data)
            sig.verify(Base64.decode(sigB64, Base64.NO_WRAP))
        } catch (_: Throwable) {
            false
        }
    }

    // --- Crypto Boundary ---

    /**
     * Decifra o payload {@code d} (Base64): {@code magic(1) || iv(12) || tag(16) || ciphertext} (AES-GCM).
     *
     * Formato de {@code Cipher.doFinal}: {@code ciphertext || tag}; o nonce de 96 bits no payload externo.
     */
    fun decryptPayload(key: ByteArray, packedB64: String): ByteArray? {
        return try {
            val packed = Base64.decode(packedB64, Base64.NO_WRAP)
            // 29 bytes is the header alone, 1 magic plus 12 IV plus 16 tag, so a payload with an
            // empty ciphertext is still accepted.
            if (packed.size < 29) return null
            if ((packed[0].toInt() and 0xFF) != 1) return null
            val iv = packed.copyOfRange(1, 13)
            val tag = packed.copyOfRange(13, 29)
            val ciphertext = packed.copyOfRange(29, packed.size)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), spec)
            // The JCA cipher expects the tag after the ciphertext, so the two are joined in that
            // order; a wrong key or altered data fails authentication and returns null.
            cipher.doFinal(ciphertext + tag)
        } catch (_: Throwable) {
            null
        }
    }
}
