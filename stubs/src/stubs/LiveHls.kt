// The stand-ins' live HLS stream, served for each live-TV channel (BackendLiveTv, LiveTvOrigin) and each sports
// match (SportsFeeds) from the directory of the stream's playlist: any *.m3u8 is a sliding-window playlist whose
// media sequence moves on with the clock (one 4 s segment per 4 s), init.mp4 and seg<N>.m4s are fragmented MP4
// carrying silent 8 kHz mono 16-bit PCM ('sowt'), which the player reads without a decoder. The clock is the
// device's (SystemClock): the stand-ins run in the app's process, where Robolectric moves the player's clock on.
package stubs

import android.os.SystemClock
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

object LiveHls {
    private const val RATE = 8000
    private const val SECONDS = 4
    private const val WINDOW = 5

    /** Answers [file], the last part of the stream's path; false when it is none of the stream's files. */
    fun send(call: Call, file: String): Boolean {
        val segment = Regex("seg(\\d+)\\.m4s").matchEntire(file)?.groupValues?.get(1)?.toLong()
        when {
            file.endsWith(".m3u8") -> {
                val first = SystemClock.elapsedRealtime() / 1000 / SECONDS
                val last = first + WINDOW - 1
                call.text(200, "#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:$SECONDS\n#EXT-X-MEDIA-SEQUENCE:$first\n#EXT-X-MAP:URI=\"init.mp4\"\n" +
                    (first..last).joinToString("") { "#EXTINF:$SECONDS.0,\nseg$it.m4s\n" }, "application/vnd.apple.mpegurl")
            }
            file == "init.mp4" -> call.send(200, init(), "video/mp4")
            segment != null -> call.send(200, segment(segment), "video/iso.segment")
            else -> return false
        }
        return true
    }

    private fun box(type: String, body: DataOutputStream.() -> Unit): ByteArray {
        val content = ByteArrayOutputStream().also { DataOutputStream(it).body() }.toByteArray()
        return ByteArrayOutputStream().also { DataOutputStream(it).run { writeInt(8 + content.size); writeBytes(type); write(content) } }.toByteArray()
    }

    private fun DataOutputStream.matrix() = intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000).forEach { writeInt(it) }

    /** ftyp and moov: one audio track (id 1, timescale = sample rate) with a 'sowt' sample entry, and its trex. */
    private fun init() = box("ftyp") { writeBytes("iso6"); writeInt(0); writeBytes("iso6mp41") } + box("moov") {
        write(box("mvhd") { writeInt(0); writeInt(0); writeInt(0); writeInt(RATE); writeInt(0); writeInt(0x10000); writeShort(0x100); write(ByteArray(10)); matrix(); write(ByteArray(24)); writeInt(2) })
        write(box("trak") {
            write(box("tkhd") { writeInt(7); writeInt(0); writeInt(0); writeInt(1); write(ByteArray(16)); writeInt(0); writeShort(0x100); writeShort(0); matrix(); writeInt(0); writeInt(0) })
            write(box("mdia") {
                write(box("mdhd") { writeInt(0); writeInt(0); writeInt(0); writeInt(RATE); writeInt(0); writeShort(0x55C4); writeShort(0) })
                write(box("hdlr") { writeInt(0); writeInt(0); writeBytes("soun"); write(ByteArray(13)) })
                write(box("minf") { write(box("stbl") {
                    write(box("stsd") { writeInt(0); writeInt(1); write(box("sowt") { write(ByteArray(6)); writeShort(1); write(ByteArray(8)); writeShort(1); writeShort(16); writeInt(0); writeInt(RATE shl 16) }) })
                    listOf("stts", "stsc", "stco").forEach { write(box(it) { writeInt(0); writeInt(0) }) }
                    write(box("stsz") { writeInt(0); writeInt(0); writeInt(0) })
                }) })
            })
        })
        write(box("mvex") { write(box("trex") { writeInt(0); writeInt(1); writeInt(1); writeInt(0); writeInt(0); writeInt(0) }) })
    }

    /** Segment [n]: moof (one sample of 4 s, decode time n * 4 s) and its silent mdat. */
    private fun segment(n: Long): ByteArray {
        val frames = RATE * SECONDS
        fun moof(dataOffset: Int) = box("moof") {
            write(box("mfhd") { writeInt(0); writeInt(n.toInt() + 1) })
            write(box("traf") {
                write(box("tfhd") { writeInt(0x020000); writeInt(1) })
                write(box("tfdt") { writeInt(0x01000000); writeLong(n * frames) })
                write(box("trun") { writeInt(0x000301); writeInt(1); writeInt(dataOffset); writeInt(frames); writeInt(frames * 2) })
            })
        }
        return moof(moof(0).size + 8) + box("mdat") { write(ByteArray(frames * 2)) }
    }
}
