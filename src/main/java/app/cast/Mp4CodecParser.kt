/*
 * Walks the box tree of an in-memory MP4 to extract video and audio codec strings and frame size.
 * parseCodecInfo starts a recursive parseBoxes over the whole array. That walk descends into
 * container boxes and sample entries, and each recognised box writes into one shared
 * CodecInfoBuilder. avcC, esds and nonzero dimensions overwrite earlier values, so with several
 * tracks the last one parsed wins. The hev1/hvc1 type and the mp4a default fill only empty slots.
 * The result is copied into an immutable Info.
 */
package app.cast

import java.util.Locale

object Mp4CodecParser {

    fun parseCodecInfo(bytes: ByteArray): Info {
        val builder = CodecInfoBuilder()
        parseBoxes(bytes, 0, bytes.size, builder)
        return Info(
            videoCodec = builder.videoCodec,
            audioCodec = builder.audioCodec,
            width = builder.width,
            height = builder.height
        )
    }

    private fun parseBoxes(bytes: ByteArray, start: Int, end: Int, builder: CodecInfoBuilder) {
        var offset = start
        // Each box needs a full 8-byte header. A null from readBox abandons the rest of this
        // level, not just one box.
        while (offset + 8 <= end) {
            val box = readBox(bytes, offset, end) ?: break

            when (box.type) {
                "moov", "trak", "mdia", "minf", "stbl", "edts", "dinf" -> {
                    parseBoxes(bytes, box.payloadStart, box.end, builder)
                }
                "stsd" -> {
                    // stsd carries 4 bytes of version/flags and a 4-byte entry count before its
                    // sample entries.
                    val stsdFields = box.payloadStart + 8
                    if (stsdFields <= box.end) {
                        parseBoxes(bytes, stsdFields, box.end, builder)
                    }
                }
                "avc1", "encv" -> {
                    parseVisualSize(bytes, box, builder)
                    // The 78 bytes of visual sample entry fields come before child boxes such as
                    // avcC.
                    childRange(box, 78)?.let { (childStart, childEnd) ->
                        parseBoxes(bytes, childStart, childEnd, builder)
                    }
                }
                "hev1", "hvc1" -> {
                    parseVisualSize(bytes, box, builder)
                    childRange(box, 78)?.let { (childStart, childEnd) ->
                        parseBoxes(bytes, childStart, childEnd, builder)
                    }
                    // No hvcC decoding exists, so the bare sample entry type is the codec string.
                    if (builder.videoCodec == null) {
                        builder.videoCodec = box.type
                    }
                }
                "avcC" -> {
                    buildAvcCodec(bytes, box)?.let { builder.videoCodec = it }
                }
                "mp4a", "enca" -> {
                    if (builder.audioCodec == null) {
                        // This is an AAC-LC default for when no esds yields an object type; a
                        // later esds overwrites it.
                        builder.audioCodec = "mp4a.40.2"
                    }
                    // The audio sample entry's 28 bytes of fields come before its children, such
                    // as esds.
                    childRange(box, 28)?.let { (childStart, childEnd) ->
                        parseBoxes(bytes, childStart, childEnd, builder)
                    }
                }
                "esds" -> {
                    findAacObjectType(bytes, box)?.let {
                        builder.audioCodec = "mp4a.40.$it"
                    }
                }
            }

            offset = box.end
        }
    }

    private fun readBox(bytes: ByteArray, offset: Int, limit: Int): Box? {
        if (offset + 8 > limit) return null

        val size32 = readUInt32(bytes, offset)
        val type = readText(bytes, offset + 4, 4)
        var headerSize = 8
        // A size of 0 extends the box to the limit. A size of 1 means a 64-bit size follows,
        // making the header 16 bytes.
        val boxEnd: Int = when (size32) {
            0L -> limit
            1L -> {
                if (offset + 16 > limit) return null
                val largeSize = readUInt64(bytes, offset + 8)
                if (largeSize > Int.MAX_VALUE) return null
                headerSize = 16
                offset + largeSize.toInt()
            }
            else -> {
                if (size32 > Int.MAX_VALUE) return null
                offset + size32.toInt()
            }
        }

        // Requiring at least a full header also guarantees the loop advances. An overflowing sum
        // turns negative and fails here.
        if (boxEnd < offset + headerSize || boxEnd > limit) return null
        return Box(offset, headerSize, boxEnd, type)
    }

    /**
     * Returns null when the skipped fields reach the end. For example, payloadStart 100 with end
     * 178 gives null, while end 190 gives (178, 190).
     */
    private fun childRange(box: Box, skip: Int): Pair<Int, Int>? {
        val start = box.payloadStart + skip
        return if (start < box.end) start to box.end else null
    }

    private fun parseVisualSize(bytes: ByteArray, box: Box, builder: CodecInfoBuilder) {
        val fieldsOffset = box.payloadStart
        // Width and height sit at offsets 24 and 26 of the visual fields. Zero values are ignored,
        // so earlier dimensions stay.
        if (fieldsOffset + 28 > box.end) return

        val width = readUInt16(bytes, fieldsOffset + 24)
        val height = readUInt16(bytes, fieldsOffset + 26)
        if (width > 0 && height > 0) {
            builder.width = width
            builder.height = height
        }
    }

    private fun buildAvcCodec(bytes: ByteArray, box: Box): String? {
        val payload = box.payloadStart
        if (payload + 4 > box.end) return null

        // Byte 0 is the configuration version. For example, bytes 0x64, 0x00, 0x1F give
        // "avc1.64001F".
        val profile = bytes[payload + 1].toInt() and 0xFF
        val compatibility = bytes[payload + 2].toInt() and 0xFF
        val level = bytes[payload + 3].toInt() and 0xFF
        return String.format(Locale.US, "avc1.%02X%02X%02X", profile, compatibility, level)
    }

    // Treats every byte as a possible descriptor tag; tag 5 carries the AAC object type in its top five bits.
    private fun findAacObjectType(bytes: ByteArray, box: Box): Int? {
        // Skips esds version/flags. offset advances one byte per pass, so a failed length read
        // still makes progress.
        var offset = box.payloadStart + 4
        while (offset + 2 < box.end) {
            val tag = bytes[offset].toInt() and 0xFF
            offset += 1
            val length = readDescriptorLength(bytes, offset, box.end) ?: continue
            val payloadStart = length.first
            val payloadEnd = (payloadStart + length.second).coerceAtMost(box.end)

            if (tag == 0x05 && payloadStart < payloadEnd) {
                // For example, tag 0x05, length 0x02, then 0x12 gives 0x12 ushr 3 = 2, and so
                // "mp4a.40.2".
                val audioObjectType = (bytes[payloadStart].toInt() and 0xFF) ushr 3
                if (audioObjectType > 0) return audioObjectType
            }
        }
        return null
    }

    /**
     * Reads up to four bytes, 7 bits each, with the high bit meaning more follow. Returns (offset
     * after length, length). For example, 0x80 0x80 0x80 0x22 gives length 34. It is null if the
     * bytes run past limit or a fourth byte still continues.
     */
    private fun readDescriptorLength(bytes: ByteArray, startOffset: Int, limit: Int): Pair<Int, Int>? {
        var offset = startOffset
        var length = 0
        repeat(4) {
            if (offset >= limit) return null
            val next = bytes[offset].toInt() and 0xFF
            offset += 1
            length = (length shl 7) or (next and 0x7F)
            if (next and 0x80 == 0) return offset to length
        }
        return null
    }

    /**
     * Big-endian readers with no bounds checks; the shown callers check sizes first.
     */
    private fun readUInt16(bytes: ByteArray, offset: Int): Int =
        ((bytes[offset].toInt() and 0xFF) shl 8) or
            (bytes[offset + 1].toInt() and 0xFF)

    /**
     * A Long keeps values at or above 2^31 unsigned, so they can be rejected against
     * Int.MAX_VALUE.
     */
    private fun readUInt32(bytes: ByteArray, offset: Int): Long =
        ((bytes[offset].toLong() and 0xFFL) shl 24) or
            ((bytes[offset + 1].toLong() and 0xFFL) shl 16) or
            ((bytes[offset + 2].toLong() and 0xFFL) shl 8) or
            (bytes[offset + 3].toLong() and 0xFFL)

    private fun readUInt64(bytes: ByteArray, offset: Int): Long {
        var value = 0L
        for (i in 0 until 8) {
            value = (value shl 8) or (bytes[offset + i].toLong() and 0xFFL)
        }
        return value
    }

    /**
     * ISO-8859-1 maps each byte to one char, so four bytes always give a four-char type.
     */
    private fun readText(bytes: ByteArray, offset: Int, length: Int): String =
        String(bytes, offset, length, Charsets.ISO_8859_1)

    /**
     * header is 8 or 16, and end is exclusive.
     */
    private data class Box(val start: Int, val header: Int, val end: Int, val type: String) {
        val payloadStart: Int
            get() = start + header
    }

    data class Info(
        val videoCodec: String? = null,
        val audioCodec: String? = null,
        val width: Int? = null,
        val height: Int? = null
    ) {
        /**
         * Null when neither codec was found; otherwise, for example, "avc1.64001F,mp4a.40.2".
         */
        fun joinCodecs(): String? =
            listOfNotNull(videoCodec, audioCodec)
                .takeIf { it.isNotEmpty() }
                ?.joinToString(",")
    }

    /**
     * A mutable accumulator that every level of the recursion writes into.
     */
    private class CodecInfoBuilder {
        var videoCodec: String? = null
        var audioCodec: String? = null
        var width: Int? = null
        var height: Int? = null
    }
}
