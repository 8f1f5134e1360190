/*
 * Rewrites fragmented MP4 data in byte arrays by walking the length-prefixed box tree and patching
 * or rebuilding boxes. readBox and findBox supply the payload range and the end of each box, and
 * every other method scans a parent's children with them. mergeInit splices one audio track from a
 * second init segment into a video init segment and renumbers it when its ID collides. The
 * remaining public methods read per-track timescales, build or neutralise sidx segment indexes,
 * renumber tfhd track IDs in media fragments, and scale header durations. Any method that edits
 * works on a copy and returns the input array untouched when it changes nothing or fails.
 */
package app.cast

import java.io.ByteArrayOutputStream
import java.util.HashMap
import java.util.HashSet
import kotlin.jvm.internal.Ref

object Mp4Rewriter {

    /**
     * Result of mergeInit: audioTrackId is the ID the track had in the audio init, and
     * newAudioTrackId is the ID written into the merged trak and trex; the two are equal when
     * there was no collision.
     */
    class MuxResult(
        val bytes: ByteArray,
        val videoTrackId: Int,
        val audioTrackId: Int,
        val newAudioTrackId: Int
    )

    /**
     * Box types are compared as 4-character strings decoded from the 4 type bytes.
     */
    private fun readString(bs: ByteArray, offset: Int, length: Int): String =
        String(bs, offset, length, Charsets.UTF_8)

    /**
     * Prepends an 8-byte header: a big-endian 32-bit total size, then the low byte of each of the
     * first 4 characters of type. For example, a 20-byte payload gives a size field of 28.
     */
    private fun wrapBox(type: String, bs: ByteArray): ByteArray {
        val size = 8 + bs.size
        return ByteArray(size).also {
            it[0] = (size ushr 24 and 0xFF).toByte()
            it[1] = (size ushr 16 and 0xFF).toByte()
            it[2] = (size ushr 8 and 0xFF).toByte()
            it[3] = (size and 0xFF).toByte()
            for (i in 0 until 4) it[4 + i] = type[i].code.toByte()
            System.arraycopy(bs, 0, it, 8, bs.size)
        }
    }

    /**
     * Writes the low 16 bits of value big-endian; higher bits are dropped.
     */
    private fun writeUInt16(stream: ByteArrayOutputStream, value: Int) {
        stream.write(value ushr 8 and 0xFF)
        stream.write(value and 0xFF)
    }

    /**
     * Writes the low 32 bits of value big-endian, most significant byte first.
     */
    private fun writeUInt32(stream: ByteArrayOutputStream, value: Long) {
        stream.write((value ushr 24 and 0xFFL).toInt())
        stream.write((value ushr 16 and 0xFFL).toInt())
        stream.write((value ushr 8 and 0xFFL).toInt())
        stream.write((value and 0xFFL).toInt())
    }

    /**
     * Splits value into its high and low 32-bit halves so that the full 8 bytes come out
     * big-endian.
     */
    private fun writeUInt64(stream: ByteArrayOutputStream, value: Long) {
        writeUInt32(stream, (value ushr 32) and 0xFFFFFFFFL)
        writeUInt32(stream, value and 0xFFFFFFFFL)
    }

    /**
     * Searches only the direct children in [start, end), not nested boxes, and returns the first
     * match as (payload start, box end). It gives up with null at the first box that readBox
     * rejects.
     */
    private fun findBox(bs: ByteArray, start: Int, end: Int, type: String): Pair<Int, Int>? {
        var i = start
        while (i + 8 <= end) {
            val box = readBox(bs, i, end) ?: return null
            if (readString(bs, i + 4, 4) == type) return box
            i = box.second
        }
        return null
    }

    /**
     * The hdlr payload holds 4 bytes of version and flags and 4 bytes of pre_defined, so the
     * handler type sits at payload offset 8 and the box needs at least 12 payload bytes.
     */
    private fun readHandlerType(bs: ByteArray, start: Int, end: Int): String? {
        val mdia = findBox(bs, start, end, "mdia") ?: return null
        val hdlr = findBox(bs, mdia.first, mdia.second, "hdlr") ?: return null
        if (hdlr.first + 12 > hdlr.second) return null
        return readString(bs, hdlr.first + 8, 4)
    }

    /**
     * Returns (payload start, box end) for the box header at start, bounded by the parent end. For
     * example, start 100 with size field 24 gives (108, 124).
     */
    private fun readBox(bs: ByteArray, start: Int, end: Int): Pair<Int, Int>? {
        if (start + 8 > end) return null
        var headerSize = 8
        var boxEnd: Int
        val size32 = readUInt32(bs, start)
        // A size of 0 means that the box runs to the end of its parent.
        if (size32 == 0L) {
            boxEnd = end
        } else if (size32 == 1L) {
            if (start + 16 > end) return null
            val size64 = readUInt64(bs, start + 8)
            // Sizes beyond Int range are rejected so that the offset arithmetic stays in Int.
            if (size64 > 0x7FFFFFFFL) return null
            boxEnd = start + size64.toInt()
            headerSize = 16
        } else {
            if (size32 > 0x7FFFFFFFL) return null
            boxEnd = start + size32.toInt()
        }
        // A box shorter than its header, or one that overruns its parent, yields null. This also
        // guarantees every scan loop advances, and the loops stop at that point.
        if (boxEnd < start + headerSize || boxEnd > end) return null
        return Pair(start + headerSize, boxEnd)
    }

    /**
     * Returns Long so that unsigned 32-bit values above 0x7FFFFFFF stay positive.
     */
    private fun readUInt32(bs: ByteArray, i: Int): Long =
        ((bs[i].toLong() and 0xFF) shl 24) or
                ((bs[i + 1].toLong() and 0xFF) shl 16) or
                ((bs[i + 2].toLong() and 0xFF) shl 8) or
                (bs[i + 3].toLong() and 0xFF)

    private fun readUInt64(bs: ByteArray, i: Int): Long {
        var result = 0L
        for (k in 0 until 8) {
            result = (result shl 8) or (bs[i + k].toLong() and 0xFF)
        }
        return result
    }

    /**
     * Writes the new ID in place into bs. It returns false when there is no tkhd, or when the tkhd
     * is too short to hold the field.
     */
    private fun patchTrackId(bs: ByteArray, start: Int, end: Int, trackId: Int): Boolean {
        val tkhd = findBox(bs, start, end, "tkhd") ?: return false
        val version = bs[tkhd.first].toInt() and 0xFF
        // The tkhd track_ID follows version, flags and the creation and modification times, which
        // are 4 bytes each in version 0 and 8 bytes each in version 1, so it sits at offset 12 or
        // 20.
        val idPos = tkhd.first + if (version == 1) 20 else 12
        if (idPos + 4 > tkhd.second) return false
        putUInt32(bs, idPos, trackId.toLong())
        return true
    }

    private fun readTrackId(bs: ByteArray, start: Int, end: Int): Int? {
        val tkhd = findBox(bs, start, end, "tkhd") ?: return null
        val version = bs[tkhd.first].toInt() and 0xFF
        val idPos = tkhd.first + if (version == 1) 20 else 12
        if (idPos + 4 > tkhd.second) return null
        return readUInt32(bs, idPos).toInt()
    }

    /**
     * Reads the timescale from mdhd, which uses the same offsets as the track_ID field in tkhd: 12
     * for version 0 and 20 for version 1.
     */
    private fun readTimescale(bs: ByteArray, start: Int, end: Int): Long? {
        val mdia = findBox(bs, start, end, "mdia") ?: return null
        val mdhd = findBox(bs, mdia.first, mdia.second, "mdhd") ?: return null
        val version = bs[mdhd.first].toInt() and 0xFF
        val pos = mdhd.first + if (version == 1) 20 else 12
        if (pos + 4 > mdhd.second) return null
        return readUInt32(bs, pos)
    }

    /**
     * Returns the tkhd ID of the first direct trak child whose handler is "vide". If that trak has
     * no readable tkhd, the result is null, and later traks are not tried.
     */
    private fun findVideoTrackId(bs: ByteArray, start: Int, end: Int): Int? {
        var i = start
        while (i + 8 <= end) {
            val box = readBox(bs, i, end) ?: break
            val type = readString(bs, i + 4, 4)
            if (type == "trak") {
                val mdia = findBox(bs, box.first, box.second, "mdia")
                val hdlr = mdia?.let { findBox(bs, it.first, it.second, "hdlr") }
                if (hdlr != null && hdlr.first + 12 <= hdlr.second) {
                    val handler = readString(bs, hdlr.first + 8, 4)
                    if (handler == "vide") return readTrackId(bs, box.first, box.second)
                }
            }
            i = box.second
        }
        return null
    }

    /**
     * Builds one init segment holding the video init's boxes plus one audio trak, and returns null
     * if any step fails or throws. The video moov must contain a video trak, at least one trak and
     * an mvex, and the audio mvex must have a trex for the audio track.
     */
    fun mergeInit(video: ByteArray, audio: ByteArray): MuxResult? {
        return try {
            val videoMoov = findBox(video, 0, video.size, "moov") ?: return null
            val audioMoov = findBox(audio, 0, audio.size, "moov") ?: return null
            val videoTrackId = findVideoTrackId(video, videoMoov.first, videoMoov.second) ?: return null

            var audioTrak: Pair<Int, Int>? = null
            var fallbackTrak: Pair<Int, Int>? = null
            var audioMvex: Pair<Int, Int>? = null
            // A single pass over the audio moov children records the first "soun" trak, the first
            // trak of any kind as a fallback, and the last mvex seen.
            run {
                var i = audioMoov.first
                while (i + 8 <= audioMoov.second) {
                    val box = readBox(audio, i, audioMoov.second) ?: break
                    val type = readString(audio, i + 4, 4)
                    if (type == "trak") {
                        // Whole box including its header
                        if (fallbackTrak == null) fallbackTrak = i to box.second
                        if (audioTrak == null) {
                            val handler = readHandlerType(audio, box.first, box.second)
                            if (handler == "soun") audioTrak = i to box.second
                        }
                    } else if (type == "mvex") {
                        audioMvex = box
                    }
                    i = box.second
                }
            }

            // Falls back to the first trak when no trak is tagged "soun".
            val selectedAudioTrak = audioTrak ?: fallbackTrak ?: return null
            val audioTrakBytes = audio.copyOfRange(selectedAudioTrak.first, selectedAudioTrak.second)
            // The copied trak starts at offset 0, so its own header is parsed again to find the
            // payload for the tkhd lookups.
            val audioTrakBox = readBox(audioTrakBytes, 0, audioTrakBytes.size) ?: return null
            val audioTrackId = readTrackId(audioTrakBytes, audioTrakBox.first, audioTrakBox.second) ?: return null

            // Resolve collision with video track IDs
            val videoTrackIds = HashSet<Int>()
            var vi = videoMoov.first
            while (vi + 8 <= videoMoov.second) {
                val box = readBox(video, vi, videoMoov.second) ?: break
                val type = readString(video, vi + 4, 4)
                if (type == "trak") {
                    val id = readTrackId(video, box.first, box.second)
                    if (id != null) videoTrackIds.add(id)
                }
                vi = box.second
            }
            // A clashing audio ID becomes one more than the highest video track ID. For example,
            // video IDs {1, 2} and audio ID 1 give 3, while audio ID 5 stays 5.
            val nextTrackId = if (videoTrackIds.contains(audioTrackId)) {
                var max = videoTrackId
                for (id in videoTrackIds) {
                    if (id > max) max = id
                }
                max + 1
            } else {
                audioTrackId
            }
            // This patches only the copied trak bytes; the audio input array is left as it was.
            if (!patchTrackId(audioTrakBytes, audioTrakBox.first, audioTrakBox.second, nextTrackId)) return null

            // Point the audio trex box at the new track ID
            var adjustedAudioTrex: ByteArray? = null
            if (audioMvex != null) {
                // Looks for the trex whose track_ID equals the original audio ID. If several
                // match, the last one wins.
                var i = audioMvex!!.first
                while (i + 8 <= audioMvex!!.second) {
                    val box = readBox(audio, i, audioMvex!!.second) ?: break
                    val type = readString(audio, i + 4, 4)
                    if (type == "trex") {
                        val trackId = readUInt32(audio, box.first + 4).toInt()
                        if (trackId == audioTrackId) {
                            val trex = audio.copyOfRange(i, box.second)
                            // Offset 12 assumes an 8-byte trex header followed by 4 bytes of
                            // version and flags, so it is the track_ID field of the copy.
                            putUInt32(trex, 12, nextTrackId.toLong())
                            adjustedAudioTrex = trex
                        }
                    }
                    i = box.second
                }
            }
            if (adjustedAudioTrex == null) return null

            // Rebuild moov: update mvhd next_track_ID, append the audio trex to mvex
            // and insert the audio trak after the last video trak
            var lastTrak: Pair<Int, Int>? = null
            var ti = videoMoov.first
            while (ti + 8 <= videoMoov.second) {
                val box = readBox(video, ti, videoMoov.second) ?: break
                val type = readString(video, ti + 4, 4)
                if (type == "trak") lastTrak = box
                ti = box.second
            }
            // The audio trak is written right after the box that ends here, so without a video
            // trak there is nowhere to insert it.
            val insertPos = lastTrak?.second ?: return null
            // The 16 extra bytes leave room for the new moov and mvex headers; this only sizes the
            // buffer and does not limit it.
            val capacity = (videoMoov.second - videoMoov.first) + audioTrakBytes.size + adjustedAudioTrex.size + 16
            val out = ByteArrayOutputStream(capacity)
            var wroteMvex = false
            var mi = videoMoov.first
            while (mi + 8 <= videoMoov.second) {
                // Unlike the earlier scans, a malformed child here aborts the merge, so that a
                // truncated moov is never emitted.
                val box = readBox(video, mi, videoMoov.second) ?: return null
                val type = readString(video, mi + 4, 4)
                var payload: ByteArray? = null
                if (type == "mvhd") {
                    val mvhd = video.copyOfRange(mi, box.second)
                    // box.first - mi is the header length, so this reads the mvhd version byte
                    // inside the copy.
                    val version = mvhd[box.first - mi].toInt() and 0xFF
                    // next_track_ID is the last mvhd field: 96 bytes into a version 0 payload, or
                    // 108 bytes with version 1's wider times.
                    val pos = box.first - mi + if (version == 1) 108 else 96
                    if (pos + 4 <= mvhd.size) {
                        var maxTrackId = videoTrackId
                        for (id in videoTrackIds) {
                            if (id > maxTrackId) maxTrackId = id
                        }
                        // next_track_ID must exceed every ID in use. For example, video IDs {1}
                        // with the audio renumbered to 2 give 3.
                        val maxId = maxOf(nextTrackId, maxTrackId)
                        putUInt32(mvhd, pos, (maxId + 1).toLong())
                    }
                    payload = mvhd
                } else if (type == "mvex") {
                    val mvex = video.copyOfRange(box.first, box.second)
                    // The video mvex payload plus the audio trex is rewrapped, so the mvex size
                    // field grows by the length of the trex.
                    payload = wrapBox("mvex", mvex + adjustedAudioTrex)
                    wroteMvex = true
                }

                val chunk = payload ?: video.copyOfRange(mi, box.second)
                out.write(chunk)

                // Checked after each child is written, so the audio trak lands directly after the
                // last video trak and before any later children.
                if (box.second == insertPos) {
                    out.write(audioTrakBytes)
                }
                mi = box.second
            }
            // Without an mvex for the trex, the merged file could not describe the audio
            // fragments, so the merge fails.
            if (!wroteMvex) return null

            val capacity2 = video.size + audioTrakBytes.size + adjustedAudioTrex.size + 16
            val outer = ByteArrayOutputStream(capacity2)
            var pi = 0
            while (pi + 8 <= video.size) {
                // Top-level boxes are copied in order with moov swapped for the rebuilt one; bytes
                // after the last readable box are not carried over.
                val box = readBox(video, pi, video.size) ?: break
                val type = readString(video, pi + 4, 4)
                if (type == "moov") {
                    outer.write(wrapBox("moov", out.toByteArray()))
                } else {
                    outer.write(video.copyOfRange(pi, box.second))
                }
                pi = box.second
            }

            // The catch turns any exception, such as an out-of-range index on a short box, into a
            // null result.
            MuxResult(outer.toByteArray(), videoTrackId, audioTrackId, nextTrackId)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Maps each trak's tkhd ID to its mdhd timescale, skipping traks where either value is missing
     * or the timescale is 0. A later trak with the same ID overwrites an earlier one.
     */
    fun getTimescales(init: ByteArray): Map<Int, Long> {
        val result = HashMap<Int, Long>()
        return try {
            val moov = findBox(init, 0, init.size, "moov") ?: return result
            var i = moov.first
            while (i + 8 <= moov.second) {
                val box = readBox(init, i, moov.second) ?: break
                val type = readString(init, i + 4, 4)
                if (type == "trak") {
                    val trackId = readTrackId(init, box.first, box.second)
                    val timescale = readTimescale(init, box.first, box.second)
                    if (trackId != null && timescale != null && timescale > 0) {
                        result[trackId] = timescale
                    }
                }
                i = box.second
            }
            result
        } catch (_: Throwable) {
            result
        }
    }

    fun getTimescale(init: ByteArray, trackId: Int): Long? {
        return getTimescales(init)[trackId]
    }

    /**
     * Creates at most one copy of bs, shared by all later writes through ref, so the input array
     * is never modified and is copied only once.
     */
    private fun copyOnce(ref: Ref.ObjectRef<ByteArray?>, bs: ByteArray): ByteArray {
        val existing = ref.element
        if (existing != null) return existing
        val copy = bs.copyOf()
        ref.element = copy
        return copy
    }

    /**
     * Writes the low 32 bits of value big-endian in place; higher bits are dropped.
     */
    private fun putUInt32(bs: ByteArray, i: Int, value: Long) {
        bs[i] = (value ushr 24 and 0xFF).toByte()
        bs[i + 1] = (value ushr 16 and 0xFF).toByte()
        bs[i + 2] = (value ushr 8 and 0xFF).toByte()
        bs[i + 3] = (value and 0xFF).toByte()
    }

    /**
     * Fills the bytes from last to first, taking the low byte each time, so the result is
     * big-endian.
     */
    private fun putUInt64(bs: ByteArray, i: Int, value: Long) {
        var v = value
        for (k in 7 downTo 0) {
            bs[i + k] = (v and 0xFF).toByte()
            v = v ushr 8
        }
    }

    /**
     * Builds a version 1 sidx box with one reference per fragment. It returns null on empty or
     * mismatched arrays, a non-positive timescale, or any entry out of range.
     */
    fun buildSidx(referenceId: Int, timescale: Long, sizes: LongArray, durationTicks: LongArray): ByteArray? {
        if (sizes.isEmpty() || sizes.size != durationTicks.size || timescale <= 0) return null
        val stream = ByteArrayOutputStream(32 + 12 * sizes.size)
        // Version 1 with zero flags gives 64-bit earliest_presentation_time and first_offset.
        stream.write(1)
        stream.write(0)
        stream.write(0)
        stream.write(0)
        writeLow32(stream, referenceId.toLong())
        writeLow32(stream, timescale)
        // Four zero words form the two 64-bit zeros for earliest_presentation_time and
        // first_offset.
        writeLow32(stream, 0)
        writeLow32(stream, 0)
        writeLow32(stream, 0)
        writeLow32(stream, 0)
        stream.write(0)
        stream.write(0)
        // reference_count is 16 bits, written after 2 reserved zero bytes. The payload is 32 bytes
        // plus 12 per entry, so 2 fragments give a 64-byte box.
        stream.write((sizes.size ushr 8) and 0xFF)
        stream.write(sizes.size and 0xFF)
        for (i in sizes.indices) {
            val typeAndSize = sizes[i]
            // A size must fit in 31 bits, since the top bit of this word is the reference type,
            // which is left at zero.
            if (typeAndSize <= 0 || typeAndSize >= 0x80000000L) return null
            if (durationTicks[i] < 0 || durationTicks[i] >= 0x100000000L) return null
            writeLow32(stream, sizes[i])
            writeLow32(stream, durationTicks[i])
            // The third word of every reference is the same constant 0x90000000.
            writeLow32(stream, 0x90000000L)
        }
        return wrapBox("sidx", stream.toByteArray())
    }

    private fun writeLow32(stream: ByteArrayOutputStream, value: Long) {
        stream.write(((value ushr 24) and 0xFF).toInt())
        stream.write(((value ushr 16) and 0xFF).toInt())
        stream.write(((value ushr 8) and 0xFF).toInt())
        stream.write((value and 0xFF).toInt())
    }

    /**
     * Renames each top-level sidx to "free" while keeping its size, so the offsets of every other
     * box are unchanged. The input array is returned as-is when there is no sidx or the parse
     * throws.
     */
    fun replaceSidxWithFree(fragment: ByteArray): ByteArray {
        return try {
            var result: ByteArray? = null
            var i = 0
            while (i + 8 <= fragment.size) {
                val box = readBox(fragment, i, fragment.size) ?: break
                val type = readString(fragment, i + 4, 4)
                if (type == "sidx") {
                    // The copy is made on the first match only; later matches edit the same copy.
                    if (result == null) result = fragment.copyOf()
                    val out = result
                    // Rename the box type to "free"
                    out[i + 4] = 102
                    out[i + 5] = 114
                    out[i + 6] = 101
                    out[i + 7] = 101
                }
                i = box.second
            }
            result ?: fragment
        } catch (_: Throwable) {
            fragment
        }
    }

    /**
     * Changes the tfhd track_ID from fromId to toId in every traf of every top-level moof. Other
     * track IDs and non-moof boxes are left alone, and the input is returned unchanged when
     * nothing matches.
     */
    fun remapTrackIds(fragment: ByteArray, fromId: Int, toId: Int): ByteArray {
        if (fromId == toId) return fragment
        return try {
            var result: ByteArray? = null
            var i = 0
            while (i + 8 <= fragment.size) {
                val box = readBox(fragment, i, fragment.size) ?: break
                val type = readString(fragment, i + 4, 4)
                if (type == "moof") {
                    var j = box.first
                    while (j + 8 <= box.second) {
                        val traf = readBox(fragment, j, box.second) ?: break
                        val trafType = readString(fragment, j + 4, 4)
                        if (trafType == "traf") {
                            val tfhd = findBox(fragment, traf.first, traf.second, "tfhd")
                            if (tfhd != null) {
                                // The tfhd track_ID follows the 4 bytes of version and flags. The
                                // read is taken from the original array, and the write goes to the
                                // copy.
                                val trackId = readUInt32(fragment, tfhd.first + 4).toInt()
                                if (trackId == fromId) {
                                    if (result == null) result = fragment.copyOf()
                                    putUInt32(result, tfhd.first + 4, toId.toLong())
                                }
                            }
                        }
                        j = traf.second
                    }
                }
                i = box.second
            }
            result ?: fragment
        } catch (_: Throwable) {
            fragment
        }
    }

    /**
     * Builds a sidx for the first "vide" track of init, converting seconds to ticks of that
     * track's mdhd timescale, and returns null on invalid input or any failure.
     */
    fun createSegmentIndex(
        init: ByteArray,
        totalDurationSeconds: Double,
        fragmentSizes: List<Number>,
        fragmentDurationsSeconds: List<Number>
    ): ByteArray? {
        return try {
            if (fragmentSizes.isEmpty() ||
                fragmentSizes.size != fragmentDurationsSeconds.size ||
                totalDurationSeconds <= 0.0
            ) return null

            val moov = findBox(init, 0, init.size, "moov") ?: return null
            val videoTrackId = findVideoTrackId(init, moov.first, moov.second) ?: return null
            // The timescale is looked up by the video track's tkhd ID, so both boxes must be
            // present for that trak.
            val timescale = getTimescales(init)[videoTrackId] ?: return null
            if (timescale <= 0L) return null

            val durationTicks = LongArray(fragmentSizes.size)
            var accumulated = 0L
            // Every fragment except the last is converted by rounding seconds times timescale, so
            // the last entry of fragmentDurationsSeconds is never read.
            for (i in 0 until durationTicks.size - 1) {
                durationTicks[i] = Math.round(fragmentDurationsSeconds[i].toDouble() * timescale)
                accumulated += durationTicks[i]
            }
            // The last fragment receives the remainder, so the ticks sum to the rounded total. For
            // example, at 90000 with 2.0 s, 2.0 s and a 5.5 s total: 180000, 180000 and 495000 -
            // 360000 = 135000. It is clamped at 0 if the earlier fragments overshoot.
            durationTicks[durationTicks.size - 1] =
                Math.round(totalDurationSeconds * timescale).let { total ->
                    maxOf(total - accumulated, 0L)
                }

            val stream = ByteArrayOutputStream(12 * fragmentSizes.size + 40)
            stream.write(1)
            stream.write(0)
            stream.write(0)
            stream.write(0)
            writeUInt32(stream, videoTrackId.toLong())
            writeUInt32(stream, timescale)
            // Zero earliest_presentation_time and first_offset place the first fragment directly
            // after the sidx.
            writeUInt64(stream, 0L)
            writeUInt64(stream, 0L)
            writeUInt16(stream, 0)
            writeUInt16(stream, fragmentSizes.size)

            for (i in 0 until fragmentSizes.size) {
                val size = fragmentSizes[i].toLong()
                val duration = durationTicks[i]
                // The same 31-bit size and 32-bit duration limits as buildSidx; one bad entry
                // rejects the whole index.
                if (size <= 0L || size >= 0x8000_0000L) return null
                if (duration < 0L || duration >= 0x1_0000_0000L) return null
                writeUInt32(stream, size)
                writeUInt32(stream, duration)
                writeUInt32(stream, 0x9000_0000L)
            }

            val payload = stream.toByteArray()
            val size = 8 + payload.size
            // The 8-byte header is written by hand with the total size, so 3 fragments give 8 + 32
            // + 36 = 76 bytes.
            ByteArrayOutputStream(size).run {
                write(size ushr 24 and 0xFF)
                write(size ushr 16 and 0xFF)
                write(size ushr 8 and 0xFF)
                write(size and 0xFF)
                write("sidx".toByteArray(Charsets.US_ASCII))
                write(payload)
                toByteArray()
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Multiplies header durations by scale and returns the input untouched when scale is not
     * positive, moov is missing, nothing is written or the parse throws.
     */
    fun scaleDuration(init: ByteArray, scale: Double): ByteArray {
        if (scale <= 0.0) return init
        return try {
            val moov = findBox(init, 0, init.size, "moov") ?: return init
            // Shared holder for the single lazy copy that copyOnce creates.
            val result = Ref.ObjectRef<ByteArray?>()
            var maxDuration = 0L

            // The value read is the timescale; durations are written as timescale * scale
            val mvhd = findBox(init, moov.first, moov.second, "mvhd")
            if (mvhd != null) {
                val version = init[mvhd.first].toInt() and 0xFF
                // Offsets 12 and 20 follow the version 0 and version 1 layouts, in which the
                // duration field comes 4 bytes later, at 16 or 24. For example, reading 1000 with
                // scale 2.5 writes 2500.
                val durationPos = mvhd.first + if (version == 1) 20 else 12
                val duration = if (version == 1) readUInt32(init, durationPos) else readUInt32(init, durationPos)
                if (duration > 0L) {
                    maxDuration = duration
                    val out = copyOnce(result, init)
                    if (version == 1) {
                        putUInt64(out, mvhd.first + 24, Math.round(duration * scale))
                    } else {
                        putUInt32(out, mvhd.first + 16, Math.round(duration * scale))
                    }
                }
            }

            var i = moov.first
            while (i + 8 <= moov.second) {
                val box = readBox(init, i, moov.second) ?: break
                val type = readString(init, i + 4, 4)
                if (type == "trak") {
                    // Each tkhd gets the same value as mvhd, the movie-level number times scale,
                    // written at 20 for version 0 or 28 for version 1; it is skipped when mvhd
                    // gave 0.
                    if (maxDuration > 0L) {
                        val tkhd = findBox(init, box.first, box.second, "tkhd")
                        if (tkhd != null) {
                            val version = init[tkhd.first].toInt() and 0xFF
                            if (version == 1) {
                                val out = copyOnce(result, init)
                                putUInt64(out, tkhd.first + 28, Math.round(maxDuration * scale))
                            } else {
                                val out = copyOnce(result, init)
                                putUInt32(out, tkhd.first + 20, Math.round(maxDuration * scale))
                            }
                        }
                    }

                    val mdia = findBox(init, box.first, box.second, "mdia")
                    val mdhd = mdia?.let { findBox(init, it.first, it.second, "mdhd") }
                    if (mdhd != null) {
                        val version = init[mdhd.first].toInt() and 0xFF
                        // As in mvhd, the value read sits 4 bytes before the duration field that
                        // is written, and it must be positive for the trak's mdhd to be changed.
                        val durationPos = mdhd.first + if (version == 1) 20 else 12
                        val trackDuration =
                            if (version == 1) readUInt32(init, durationPos) else readUInt32(init, durationPos)
                        if (trackDuration > 0L) {
                            if (version == 1) {
                                val out = copyOnce(result, init)
                                putUInt64(out, mdhd.first + 24, Math.round(trackDuration * scale))
                            } else {
                                val out = copyOnce(result, init)
                                putUInt32(out, mdhd.first + 16, Math.round(trackDuration * scale))
                            }
                        }
                    }
                }
                i = box.second
            }

            // If nothing was written, no copy was ever made, so the original array is returned.
            result.element ?: init
        } catch (_: Throwable) {
            init
        }
    }
}
