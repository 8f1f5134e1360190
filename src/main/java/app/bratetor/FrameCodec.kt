/*
 * Packs a one-byte type, a big-endian 16-bit length-prefixed UTF-8 key and an optional trailing
 * body into a single byte array, and decode unpacks that same layout. An empty body and a null
 * body encode identically, and decode returns both as null. The remaining helpers write and read
 * 32-bit big-endian integers and drain a ByteBuffer into an array.
 */
package app.bratetor

import java.nio.ByteBuffer

/**
 * Codec de frames S2S: envelope **binário** com tipo, chave e corpo opcional.
 *
 * Layout:  [type:u8][keyLen:u16 BE][key:utf8][rest…]
 */
object FrameCodec {
    data class Frame(val type: Int, val key: String, val rest: ByteArray?)

    fun encode(type: Int, key: String, rest: ByteArray? = null): ByteArray {
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        require(keyBytes.size <= 0xFFFF) { "key longa demais p/ u16: ${keyBytes.size}" }
        /**
         * Size is header plus key plus body; for example, key "ab" with a 5-byte body gives 1 + 2
         * + 2 + 5 = 10 bytes.
         */
        val out = ByteArray(1 + 2 + keyBytes.size + (rest?.size ?: 0))
        /**
         * Only the low 8 bits of type survive, so 300 (0x12C) decodes back as 44.
         */
        out[0] = type.toByte()
        out[1] = ((keyBytes.size ushr 8) and 0xFF).toByte()
        out[2] = (keyBytes.size and 0xFF).toByte()
        System.arraycopy(keyBytes, 0, out, 3, keyBytes.size)
        if (rest != null && rest.isNotEmpty()) {
            System.arraycopy(rest, 0, out, 3 + keyBytes.size, rest.size)
        }
        return out
    }

    fun decode(data: ByteArray): Frame {
        require(data.size >= 3) { "frame S2S curto: ${data.size}B" }
        val type = data[0].toInt() and 0xFF
        // The two length bytes combine high-first, so 0x01 0x02 gives 258.
        val keyLen = ((data[1].toInt()) and 0xFF) shl 8 or ((data[2].toInt()) and 0xFF)
        // The key must fit inside the bytes after the 3-byte header; anything past it is the body.
        require(keyLen in 0..(data.size - 3)) { "keyLen S2S inválido: $keyLen (frame ${data.size}B)" }
        val key = String(data, 3, keyLen, Charsets.UTF_8)
        val restStart = 3 + keyLen
        // A frame ending right after the key yields a null body, never an empty array.
        val rest = if (data.size > restStart) data.copyOfRange(restStart, data.size) else null
        return Frame(type, key, rest)
    }

    /**
     * Reads only the first four bytes, big-endian, mirroring intToBytes, and throws if the array
     * has fewer than four.
     */
    fun readInt(b: ByteArray): Int =
        (((b[0].toInt()) and 0xFF) shl 24) or
            (((b[1].toInt()) and 0xFF) shl 16) or
            (((b[2].toInt()) and 0xFF) shl 8) or
            ((b[3].toInt()) and 0xFF)

    /**
     * Copies from the current position to the limit and leaves the buffer's position at its limit.
     */
    fun readRemaining(bb: ByteBuffer): ByteArray {
        val out = ByteArray(bb.remaining())
        bb.get(out)
        return out
    }

    /** u32 big-endian como 4 bytes. */
    fun intToBytes(v: Int): ByteArray = byteArrayOf(
        ((v ushr 24) and 0xFF).toByte(),
        ((v ushr 16) and 0xFF).toByte(),
        ((v ushr 8) and 0xFF).toByte(),
        (v and 0xFF).toByte(),
    )
}
