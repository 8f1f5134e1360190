// Stand-in for the download hosts the scraper engine resolves: nexdrive folders (lists of vcloud
// links), vcloud pages (double-base64 token -> mediator page with the file's R2 link), fastdl embeds
// (link= in the page), hubcloud drives (a "Generate Direct Download Link" page -> R2 link) and the
// R2 CDN serving the files (a season pack as a ZIP answered by byte ranges: stored entries, central
// directory, EOCD; entry contents read as zeros). Data: stubs/data/downloads.json (files, folders
// of files, and the packs' entries).
// Every other file's bytes are one silent 6 MiB WAV (a container ExoPlayer reads without a video
// decoder, which Robolectric lacks, and over the download engine's 5 MiB floor); the CDN answers
// Range requests with 206 and the slice asked for.
package stubs

import com.google.gson.JsonParser
import java.io.File
import java.util.Base64

object DownloadHosts : Site {
    private const val CDN = "pub-miritro.r2.dev"
    override val hosts = setOf("nexdrive.fit", "vcloud.fit", "fastdl.zip", "hubcloud.ist", CDN)

    private var files: Map<String, String> = emptyMap()
    private var folders: Map<String, List<String>> = emptyMap()
    private var zips: Map<String, ZipImage> = emptyMap()

    override fun reset() {
        bytesPerSecond = 0
        ranges.clear()
        val root = JsonParser.parseString(File(StubServer.dataDir, "downloads.json").readText()).asJsonObject
        files = root.getAsJsonObject("files").entrySet().associate { it.key to it.value.asString }
        folders = root.getAsJsonObject("folders").entrySet().associate { e -> e.key to e.value.asJsonArray.map { it.asString } }
        zips = root.getAsJsonObject("zips").entrySet().associate { e ->
            e.key to ZipImage(e.value.asJsonArray.map { it.asJsonArray.let { a -> a[0].asString to a[1].asLong } })
        }
    }

    /** A silent WAV: 8 kHz mono 16-bit PCM, 6 MiB of samples. */
    val FILE: ByteArray by lazy {
        val data = 6 * 1024 * 1024
        java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }

    /** The CDN's speed in bytes per second (0: as fast as it can), and the Range header of each file request it served. */
    var bytesPerSecond = 0
    val ranges = mutableListOf<String?>()

    /** Sends a file, paced to bytesPerSecond when set. */
    private fun sendFile(call: Call, status: Int, bytes: ByteArray, type: String, headers: Map<String, String>) {
        if (bytesPerSecond <= 0) return call.send(status, bytes, type, headers)
        val ex = call.exchange
        ex.responseHeaders.add("Content-Type", type)
        headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(status, bytes.size.toLong())
        val chunk = (bytesPerSecond / 10).coerceAtLeast(1)
        try {
            ex.responseBody.use { out ->
                for (i in bytes.indices step chunk) { out.write(bytes, i, minOf(chunk, bytes.size - i)); out.flush(); Thread.sleep(100) }
            }
        } catch (_: java.io.IOException) { } finally { ex.close() }
    }

    private fun token(id: String) = "tk" + Integer.toHexString(id.hashCode())
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())
    private fun cdnLink(id: String) = "https://$CDN/${files[id]}"
    private fun html(body: String) = "<html><body>$body</body></html>"

    override fun handle(call: Call): Boolean {
        val id = call.path.trim('/').substringAfterLast('/')
        when (call.host) {
            "nexdrive.fit" -> {
                val ids = folders[id] ?: return false
                call.text(200, html(ids.joinToString("") { "<p><a href=\"https://vcloud.fit/$it\">V-Cloud ${files[it]}</a></p>" }), "text/html")
            }
            "vcloud.fit" -> {
                if (id !in files) return false
                val t = call.query["token"]
                when {
                    t == null -> call.text(200, html("<script>var url = atob(atob('${b64(b64(token(id)))}'));</script>"), "text/html")
                    t == token(id) -> call.text(200, html("<a href=\"${cdnLink(id)}\">Download [FSL Server]</a>"), "text/html")
                    else -> call.text(403, html("Invalid token"), "text/html")
                }
            }
            "fastdl.zip" -> {
                val fid = call.query["download"] ?: id
                if (fid !in files) return false
                call.text(200, html("<script>var reurl = \"https://fastdl.zip/dl?link=${cdnLink(fid)}\";</script>"), "text/html")
            }
            "hubcloud.ist" -> {
                if (call.path.startsWith("/hubcloud.php")) {
                    val fid = call.query["id"] ?: return false
                    if (fid !in files) return false
                    call.text(200, html("<a href=\"${cdnLink(fid)}\">Download [FSL Server]</a>"), "text/html")
                } else {
                    if (id !in files) return false
                    call.text(200, html("<a href=\"https://hubcloud.ist/hubcloud.php?id=$id\">Generate Direct Download Link</a>"), "text/html")
                }
            }
            CDN -> {
                if (id !in files.values) return false
                zips[id]?.let { zip -> serveRange(call, zip); return true }
                val type = if (id.endsWith(".mp4")) "video/mp4" else "video/x-matroska"
                // The pattern needs a start offset, so a suffix range such as bytes=-500 finds no
                // match and gets the whole file with 200, where HTTP answers 206 with the last 500
                // bytes.
                val range = Regex("bytes=(\\d+)-(\\d*)").find(call.header("Range") ?: "")
                ranges += call.header("Range")
                if (range == null) { sendFile(call, 200, FILE, type, emptyMap()); return true }
                val start = range.groupValues[1].toInt()
                val end = (range.groupValues[2].toIntOrNull() ?: (FILE.size - 1)).coerceAtMost(FILE.size - 1)
                if (start >= FILE.size) { call.send(416, ByteArray(0), type, mapOf("Content-Range" to "bytes */${FILE.size}")); return true }
                sendFile(call, 206, FILE.copyOfRange(start, end + 1), type, mapOf("Content-Range" to "bytes $start-$end/${FILE.size}"))
            }
            else -> return false
        }
        return true
    }

    /** Answers a byte range of a ZIP (suffix "bytes=-N" or "bytes=a-b"); HEAD or no range gives the length only. */
    private fun serveRange(call: Call, zip: ZipImage) {
        val range = call.header("Range")?.removePrefix("bytes=")
        // With no Range header the answer is 200 with an empty body and the archive's length only
        // in X-Total-Length, where an HTTP server sends the whole archive on GET.
        if (range == null || call.method == "HEAD") {
            call.send(200, ByteArray(0), "application/zip", mapOf("Accept-Ranges" to "bytes", "X-Total-Length" to zip.total.toString()))
            return
        }
        val (a, b) = if (range.startsWith("-")) (zip.total - range.drop(1).toLong()).coerceAtLeast(0) to zip.total - 1
                     else range.substringBefore('-').toLong() to (range.substringAfter('-').toLongOrNull() ?: (zip.total - 1)).coerceAtMost(zip.total - 1)
        // A range spanning more than 4 MiB plus one byte, such as bytes=0-4194305 (b - a =
        // 4194305, over 4194304), gets 416 here, though HTTP serves any range that starts inside
        // the file.
        if (a > b || b - a > 4 * 1024 * 1024) { call.send(416, ByteArray(0), "application/zip"); return }
        call.send(206, zip.read(a, b), "application/zip", mapOf("Content-Range" to "bytes $a-$b/${zip.total}"))
    }

    /** A stored (uncompressed) ZIP laid out from its entries: the bytes that aren't zeros are kept as segments. */
    class ZipImage(entries: List<Pair<String, Long>>) {
        private val segments = mutableListOf<Pair<Long, ByteArray>>()
        val total: Long

        init {
            var offset = 0L
            val cd = java.io.ByteArrayOutputStream()
            for ((name, size) in entries) {
                val n = name.toByteArray()
                segments += offset to le(0x04034b50, 4, 20, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 4, size, 4, size, 4, n.size.toLong(), 2, 0, 2) + n
                cd.write(le(0x02014b50, 4, 20, 2, 20, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 4, size, 4, size, 4, n.size.toLong(), 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 4, offset, 4) + n)
                offset += 30 + n.size + size
            }
            val cdBytes = cd.toByteArray()
            segments += offset to cdBytes
            segments += (offset + cdBytes.size) to le(0x06054b50, 4, 0, 2, 0, 2, entries.size.toLong(), 2, entries.size.toLong(), 2, cdBytes.size.toLong(), 4, offset, 4, 0, 2)
            total = offset + cdBytes.size + 22
        }

        fun read(a: Long, b: Long): ByteArray {
            val out = ByteArray((b - a + 1).toInt())
            for ((start, bytes) in segments) for (i in bytes.indices) {
                val pos = start + i
                if (pos in a..b) out[(pos - a).toInt()] = bytes[i]
            }
            return out
        }

        /** Little-endian fields given as value, width pairs. */
        private fun le(vararg vw: Long): ByteArray {
            val out = java.io.ByteArrayOutputStream()
            for (i in vw.indices step 2) for (k in 0 until vw[i + 1].toInt()) out.write(((vw[i] shr (8 * k)) and 0xFF).toInt())
            return out.toByteArray()
        }
    }
}
