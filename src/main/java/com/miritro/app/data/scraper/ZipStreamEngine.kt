package com.miritro.app.data.scraper

import android.net.Uri
import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A singleton, so the HTTP client and both caches are shared by every caller and thread.
 */
object ZipStreamEngine {
    private const val TAG = "ZipStreamEngine"

    // ZIP Central Directory Signatures
    private const val EOCD_SIGNATURE = 0x06054b50
    /**
     * Only the Zip64 end record is checked against a constant; the EOCD and locator are found by
     * byte scans that match the same values written little-endian.
     */
    private const val ZIP64_EOCD_SIGNATURE = 0x06064b50
    private const val ZIP64_LOCATOR_SIGNATURE = 0x07064b50
    private const val CD_HEADER_SIGNATURE = 0x02014b50
    private const val LOCAL_HEADER_SIGNATURE = 0x04034b50

    // Fetch window constraints
    private const val TAIL_READ_SIZE = 128 * 1024L // 128 KB tail read should capture EOCD & Zip64 records

    /**
     * Built on first use; redirects are followed so a range request still reaches the file after
     * the host redirects it, and these timeouts bound every fetch in this object.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
    }

    // Cache of inspected season tables per ZIP URL
    val zipInspectionCache = ConcurrentHashMap<String, List<SeasonItem>>()

    // Local File Header data offsets cache (avoids repeated range reads)
    val localDataOffsetCache = ConcurrentHashMap<String, Long>()

    /**
     * One kept central-directory entry after Zip64 correction; localHeaderOffset is where the
     * entry's local header starts, not its data, which resolveDataOffset computes later.
     */
    data class ZipVideoEntry(
        val fileName: String,
        val seasonNumber: Int,
        val episodeNumber: Int,
        val localHeaderOffset: Long,
        val uncompressedSize: Long,
        val compressedSize: Long,
        val compressionMethod: Int,
        val fileSizeFormatted: String,
        val virtualStreamUrl: String
    )

    fun buildVirtualZipUri(zipUrl: String, localHeaderOffset: Long, uncompressedSize: Long, fileName: String): String {
        val encodedZipUrl = URLEncoder.encode(zipUrl, "UTF-8")
        val encodedFileName = URLEncoder.encode(fileName, "UTF-8")
        return "zip://entry?zipUrl=$encodedZipUrl&offset=$localHeaderOffset&size=$uncompressedSize&name=$encodedFileName"
    }

    fun parseVirtualZipUri(virtualUri: String): Triple<String, Long, Long>? {
        try {
            if (!virtualUri.startsWith("zip://")) return null
            val uri = Uri.parse(virtualUri)
            // The raw, still-encoded value is taken and decoded exactly once with URLDecoder, the
            // counterpart of the URLEncoder used when building.
            val zipUrlEnc = rawQueryParameter(uri, "zipUrl") ?: return null
            val zipUrl = URLDecoder.decode(zipUrlEnc, "UTF-8")
            val offset = uri.getQueryParameter("offset")?.toLongOrNull() ?: 0L
            val size = uri.getQueryParameter("size")?.toLongOrNull() ?: 0L
            return Triple(zipUrl, offset, size)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Gives the undecoded value of the first pair whose key matches exactly; a matching key with
     * no '=' gives an empty string, and no match gives null.
     */
    private fun rawQueryParameter(uri: Uri, key: String): String? {
        val query = uri.encodedQuery ?: return null
        return query.split('&').firstOrNull { it.substringBefore('=') == key }?.substringAfter('=', "")
    }

    /**
     * Chooses the Referer sent with every request by substring-matching the target URL against
     * fixed patterns; the first matching branch wins and anything else gets the default.
     */
    private fun getRefererForUrl(url: String): String {
        return when {
            url.contains("vcloud") || url.contains("r2.dev") || url.contains("cloudflarestorage") || url.contains("hubcloud") -> "https://vcloud.fit/"
            url.contains("fastdl") || url.contains("googleusercontent") || url.contains("googlevideo") -> "https://fastdl.zip/"
            url.contains("rog") -> "https://rogmovies.onl/"
            else -> "https://new2.vegamovies.futbol/"
        }
    }

    /**
     * Inspects a remote ZIP URL by reading only the final 128KB of the file.
     * Calculates exact byte limits of videos within the ZIP without downloading the whole file.
     */
    suspend fun inspectZipEpisodes(zipUrl: String, defaultSeason: Int = 1): List<SeasonItem> = withContext(Dispatchers.IO) {
        // The trimmed URL is also the cache key; blank or non-http input returns an empty list
        // without any request.
        val cleanUrl = zipUrl.trim()
        if (cleanUrl.isEmpty() || !cleanUrl.startsWith("http")) return@withContext emptyList()

        // Check cache
        zipInspectionCache[cleanUrl]?.let {
            // An empty cached list is not returned, so an archive that yielded nothing is
            // inspected again on the next call.
            if (it.isNotEmpty()) return@withContext it
        }

        try {
            // First, fetch the tail bytes to find the Central Directory offset & size
            val request = Request.Builder()
                .url(cleanUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .header("Referer", getRefererForUrl(cleanUrl))
                .header("Range", "bytes=-$TAIL_READ_SIZE")
                .build()

            // The suffix range asks for the final 131,072 bytes; a server may instead answer 200
            // with the whole file, which the length logic below tolerates.
            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful && response.code != 206) {
                // A rejected suffix range goes to the HEAD-plus-explicit-range path, whose result
                // is returned without being cached.
                return@withContext inspectZipWithHeadFallback(cleanUrl, defaultSeason)
            }

            // A missing body ends with an empty list rather than trying the fallback.
            val bytes = response.body?.bytes() ?: return@withContext emptyList()
            // An absent header becomes an empty string, so the parse yields null and the
            // Content-Length, then the received byte count, is used as the total instead.
            val contentRange = response.header("Content-Range") ?: ""
            
            // Parse total content length from content range header: bytes 32670000-32766000/32766001
            val totalLength = parseTotalLengthFromContentRange(contentRange) ?: response.header("Content-Length")?.toLongOrNull() ?: bytes.size.toLong()
            
            // The starting offset of our fetched bytes stream
            val bufferStartByte = (totalLength - bytes.size).coerceAtLeast(0L)
            
            // bufferStartByte maps buffer index 0 to an absolute archive offset: with a total of
            // 1,000,000 and 131,072 bytes received, index 0 is byte 868,928; a whole-file 200
            // reply makes the total equal the byte count and the start 0.
            val entriesList = parseCentralDirectory(bytes, bufferStartByte, totalLength, cleanUrl, defaultSeason)
            if (entriesList.isNotEmpty()) {
                // Only non-empty results are stored, matching the lookup above.
                zipInspectionCache[cleanUrl] = entriesList
            }
            return@withContext entriesList

        } catch (e: Exception) {
            // Network, parsing and bounds failures all end in an empty list.
            e.printStackTrace()
            return@withContext emptyList()
        }
    }

    /**
     * Learns the archive length from a HEAD request, then asks for an explicit range covering the
     * last 128 KB; without a Content-Length nothing is fetched.
     */
    private suspend fun inspectZipWithHeadFallback(zipUrl: String, defaultSeason: Int): List<SeasonItem> = withContext(Dispatchers.IO) {
        // Head request to get size first
        try {
            val headRequest = Request.Builder()
                .url(zipUrl)
                .head()
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                .header("Referer", getRefererForUrl(zipUrl))
                .build()
            val headRes = httpClient.newCall(headRequest).execute()
            val fileSize = headRes.header("Content-Length")?.toLongOrNull() ?: return@withContext emptyList()
            
            // A file smaller than the window starts at 0: a 100,000-byte archive requests
            // bytes=0-99999.
            val tailStart = (fileSize - TAIL_READ_SIZE).coerceAtLeast(0L)
            val getRequest = Request.Builder()
                .url(zipUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                .header("Referer", getRefererForUrl(zipUrl))
                .header("Range", "bytes=$tailStart-${fileSize - 1}")
                .build()
            val getRes = httpClient.newCall(getRequest).execute()
            // tailStart is passed as the buffer's absolute start, matching the range that was
            // requested.
            if (getRes.isSuccessful || getRes.code == 206) {
                val bytes = getRes.body?.bytes() ?: return@withContext emptyList()
                return@withContext parseCentralDirectory(bytes, tailStart, fileSize, zipUrl, defaultSeason)
            }
            return@withContext emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext emptyList()
        }
    }

    /**
     * Takes the number after the last '/', e.g. "bytes 0-9/5000" gives 5000; an unknown total such
     * as "*", a trailing slash or no slash gives null.
     */
    private fun parseTotalLengthFromContentRange(cr: String): Long? {
        val idx = cr.lastIndexOf('/')
        if (idx != -1 && idx + 1 < cr.length) {
            return cr.substring(idx + 1).trim().toLongOrNull()
        }
        return null
    }

    /**
     * The tail buffer and its absolute start let directory records already inside it be copied
     * instead of fetched; only entries passing the video and sample filters are turned into
     * episodes.
     */
    private suspend fun parseCentralDirectory(
        tailBuffer: ByteArray,
        bufferStartByte: Long,
        totalArchiveLength: Long,
        zipUrl: String,
        defaultSeason: Int
    ): List<SeasonItem> = withContext(Dispatchers.IO) {
        // 22 bytes is the smallest possible end-of-central-directory record.
        if (tailBuffer.size < 22) return@withContext emptyList()

        // Scan tail buffer to find EOCD signature (0x06054b50 / 50 4B 05 06)
        var eocdIndex = -1
        // Scans backwards from the last index where a 22-byte record fits, at most 65,557 bytes
        // from the end (22 plus the largest 16-bit comment length), so the match nearest the end
        // wins; a 131,072-byte buffer scans indices 131,050 down to 65,515.
        for (i in tailBuffer.size - 22 downTo (tailBuffer.size - 65557).coerceAtLeast(0)) {
            // Bytes are compared as signed values, which is exact here because all four signature
            // bytes are below 0x80.
            if (tailBuffer[i].toInt() == 0x50 && tailBuffer[i+1].toInt() == 0x4B && tailBuffer[i+2].toInt() == 0x05 && tailBuffer[i+3].toInt() == 0x06) {
                eocdIndex = i
                break
            }
        }
        // No signature in the window means the tail is not a ZIP end or the comment pushed it out
        // of reach.
        if (eocdIndex == -1) return@withContext emptyList()

        // Read EOCD record
        val eocd = ByteBuffer.wrap(tailBuffer, eocdIndex, tailBuffer.size - eocdIndex).slice().order(ByteOrder.LITTLE_ENDIAN)
        // skip signature (4 bytes)
        eocd.position(4)
        // The four 16-bit counts are read only to move the position to the directory size at
        // offset 12.
        eocd.short // disk number
        eocd.short // disk where central directory starts
        eocd.short // records on this disk
        eocd.short // records total
        // Both fields are unsigned 32-bit and masked, so a saturated 0xFFFFFFFF reads as
        // 4,294,967,295 rather than -1; Zip64 archives store that value when the real one is in
        // the Zip64 record.
        var cdSize = eocd.int.toLong() and 0xFFFFFFFFL
        var cdOffset = eocd.int.toLong() and 0xFFFFFFFFL

        // Scan tail buffer for Zip64 Locator Signature (0x07064b50 / 50 4B 06 07)
        var zip64LocIdx = -1
        // The 20-byte locator normally ends right where the EOCD starts, so the scan begins at
        // eocdIndex-20 and looks up to 20 bytes further back; when the EOCD starts within the
        // first 20 bytes the range is empty and no locator is sought.
        for (i in eocdIndex - 20 downTo (eocdIndex - 40).coerceAtLeast(0)) {
            if (tailBuffer[i].toInt() == 0x50 && tailBuffer[i+1].toInt() == 0x4B && tailBuffer[i+2].toInt() == 0x06 && tailBuffer[i+3].toInt() == 0x07) {
                zip64LocIdx = i
                break
            }
        }

        // The locator holds the signature, a disk number, the 8-byte absolute offset of the Zip64
        // end record, and the disk count.
        if (zip64LocIdx != -1) {
            val loc = ByteBuffer.wrap(tailBuffer, zip64LocIdx, 20).slice().order(ByteOrder.LITTLE_ENDIAN)
            loc.position(4)
            loc.int // disk
            val zip64EocdAbsOffset = loc.long
            loc.int // disks total

            // Take the Zip64 EOCD record from our buffer, or fetch it
            val zip64Eocd: ByteArray? = if (zip64EocdAbsOffset >= bufferStartByte && (zip64EocdAbsOffset - bufferStartByte + 56) <= tailBuffer.size) {
                // The fixed 56-byte part of the Zip64 end record is copied when it lies wholly
                // inside the buffer, otherwise range-fetched.
                val off = (zip64EocdAbsOffset - bufferStartByte).toInt()
                tailBuffer.copyOfRange(off, off + 56)
            } else {
                fetchRangeBytes(zipUrl, zip64EocdAbsOffset, 56)
            }
            // A failed or short fetch, or a wrong signature, leaves the 32-bit EOCD values in
            // place.
            if (zip64Eocd != null && zip64Eocd.size >= 56) {
                val eocd64Buf = ByteBuffer.wrap(zip64Eocd).order(ByteOrder.LITTLE_ENDIAN)
                val sig = eocd64Buf.int
                if (sig == ZIP64_EOCD_SIGNATURE) {
                    // Offset 24 skips signature (4), record size (8), two version fields (2+2) and
                    // two disk numbers (4+4), landing on the entry counts.
                    eocd64Buf.position(24)
                    eocd64Buf.long // total records disk
                    eocd64Buf.long // total records total
                    // These two reads take the directory size at offset 40 and its start at offset
                    // 48.
                    cdSize = eocd64Buf.long
                    cdOffset = eocd64Buf.long
                }
            }
        }

        // Verify sizes
        if (cdSize <= 0L || cdOffset < 0L) return@withContext emptyList()
        // The size must fit an Int to become one byte array, and the directory must end inside the
        // archive; subtracting instead of adding keeps cdOffset + cdSize from overflowing.
        if (cdSize > Int.MAX_VALUE.toLong() || cdOffset > totalArchiveLength || cdSize > totalArchiveLength - cdOffset) {
            return@withContext emptyList()
        }

        // Fetch the Central Directory. Check if it's within our buffer
        val cdBuffer: ByteArray? = if (cdOffset >= bufferStartByte && (cdOffset - bufferStartByte + cdSize) <= tailBuffer.size) {
            // With cdOffset 900,000, buffer start 868,928 and size 20,000, indices 31,072 to
            // 51,072 are copied and no request is made.
            val off = (cdOffset - bufferStartByte).toInt()
            tailBuffer.copyOfRange(off, off + cdSize.toInt())
        } else {
            // Need to download central directory range
            fetchRangeBytes(zipUrl, cdOffset, cdSize)
        }

        // A failed directory fetch yields no entries.
        if (cdBuffer == null) return@withContext emptyList()

        val virtualEntries = mutableListOf<ZipVideoEntry>()
        val cdBuf = ByteBuffer.wrap(cdBuffer).order(ByteOrder.LITTLE_ENDIAN)

        var pos = 0
        // 46 bytes is the fixed central header size; the loop stops at the first position without
        // a header signature, which is how it ends after the last entry.
        while (pos + 46 <= cdBuffer.size) {
            cdBuf.position(pos)
            val sig = cdBuf.int
            if (sig != CD_HEADER_SIGNATURE) break

            cdBuf.position(pos + 10) // skip 4 sig + 2 version made by + 2 version needed + 2 flags = 10
            val compressionMethod = cdBuf.short.toInt() and 0xFFFF
            cdBuf.position(pos + 20) // skip 4 sig + 2 ver made + 2 ver needed + 2 flag + 2 comp + 2 time + 2 date + 4 crc32 = 20
            val compressedSize = cdBuf.int.toLong() and 0xFFFFFFFFL
            val uncompressedSize = cdBuf.int.toLong() and 0xFFFFFFFFL
            val fileNameLen = cdBuf.short.toInt() and 0xFFFF
            val extraFieldLen = cdBuf.short.toInt() and 0xFFFF
            val fileCommentLen = cdBuf.short.toInt() and 0xFFFF
            
            // The 4-byte local header offset sits at 42, after the disk-start and attribute
            // fields.
            val localHeaderOffsetTemp = cdBuf.position(pos + 42).let { cdBuf.int.toLong() and 0xFFFFFFFFL }

            // Now read filename
            val fileNameOff = pos + 46
            // A name running past the buffer ends the scan, so later entries are dropped.
            if (fileNameOff + fileNameLen > cdBuffer.size) break
            // Names are always decoded as UTF-8, whatever the entry's flags say.
            val fileNameStr = String(cdBuffer, fileNameOff, fileNameLen, Charsets.UTF_8)

            // Parse Zip64 Extra Fields for large files (offset or size == 0xFFFFFFFF)
            var finalUncompressedSize = uncompressedSize
            var finalCompressedSize = compressedSize
            var finalLocalOffset = localHeaderOffsetTemp

            // extra field starts at fileNameOff + fileNameLen
            val extraStart = fileNameOff + fileNameLen
            // Extra fields are parsed only when a 32-bit field is saturated; the Zip64 block holds
            // just those fields, in the order uncompressed size, compressed size, local header
            // offset, which is why dataPtr advances only past values actually read.
            if (extraStart + extraFieldLen <= cdBuffer.size &&
                (finalUncompressedSize == 0xFFFFFFFFL || finalLocalOffset == 0xFFFFFFFFL || finalCompressedSize == 0xFFFFFFFFL)) {
                var extraPtr = extraStart
                val extraEnd = extraPtr + extraFieldLen
                // Each extra block is a 2-byte id and a 2-byte size followed by that many data
                // bytes; the walk stops when fewer than 4 bytes remain.
                while (extraPtr + 4 <= extraEnd) {
                    val headerId = cdBuf.position(extraPtr).let { cdBuf.short.toInt() and 0xFFFF }
                    val headerSize = cdBuf.short.toInt() and 0xFFFF
                    if (headerId == 0x0001) { // Zip64 Block
                        var dataPtr = extraPtr + 4
                        if (finalUncompressedSize == 0xFFFFFFFFL && dataPtr + 8 <= extraEnd) {
                            finalUncompressedSize = cdBuf.position(dataPtr).let { cdBuf.long }
                            dataPtr += 8
                        }
                        if (finalCompressedSize == 0xFFFFFFFFL && dataPtr + 8 <= extraEnd) {
                            finalCompressedSize = cdBuf.position(dataPtr).let { cdBuf.long }
                            dataPtr += 8
                        }
                        if (finalLocalOffset == 0xFFFFFFFFL && dataPtr + 8 <= extraEnd) {
                            finalLocalOffset = cdBuf.position(dataPtr).let { cdBuf.long }
                            dataPtr += 8
                        }
                        // Only the first Zip64 block is used.
                        break
                    }
                    extraPtr += 4 + headerSize
                }
            }

            // Advance pos to next header
            pos += 46 + fileNameLen + extraFieldLen + fileCommentLen

            // The fallback episode is the count of entries already kept plus one, so an
            // unrecognisable third kept video becomes episode 3.
            if (isVideoFile(fileNameStr) && !isSampleFile(fileNameStr, finalUncompressedSize)) {
                val detected = detectSeasonAndEpisode(fileNameStr, defaultSeason, virtualEntries.size + 1)
                val friendlySize = formatFileSize(finalUncompressedSize)
                val virtUri = buildVirtualZipUri(zipUrl, finalLocalOffset, finalUncompressedSize, fileNameStr)
                
                virtualEntries.add(ZipVideoEntry(
                    fileName = fileNameStr,
                    seasonNumber = detected.first,
                    episodeNumber = detected.second,
                    localHeaderOffset = finalLocalOffset,
                    uncompressedSize = finalUncompressedSize,
                    compressedSize = finalCompressedSize,
                    compressionMethod = compressionMethod,
                    fileSizeFormatted = friendlySize,
                    virtualStreamUrl = virtUri
                ))
            }
        }

        // An archive with no kept videos gives an empty list.
        if (virtualEntries.isEmpty()) return@withContext emptyList()

        // Group by seasons
        val seasonGroups = virtualEntries.groupBy { it.seasonNumber }
        return@withContext seasonGroups.map { (seasonNum, epListRaw) ->
            val episodes = epListRaw.sortedBy { it.episodeNumber }.map { entry ->
                val quality = detectQuality(entry.fileName)
                val naturalName = cleanEpisodeTitle(entry.fileName, entry.episodeNumber)
                EpisodeItem(
                    episodeNumber = entry.episodeNumber,
                    title = naturalName,
                    duration = estimateDurationFromSize(entry.uncompressedSize),
                    qualities = listOf(
                        QualityOption(
                            quality = quality,
                            size = entry.fileSizeFormatted,
                            streamUrl = entry.virtualStreamUrl,
                            serverName = "Virtual Zip Stream (Instant)"
                        )
                    )
                )
            }
            SeasonItem(seasonNumber = seasonNum, episodes = episodes)
        }.sortedBy { it.seasonNumber }
    }

    /**
     * Resolves exact byte offsets where the compressed stream of a file begins.
     * Range-fetches the start of the local header (64 bytes).
     */
    suspend fun resolveDataOffset(zipUrl: String, localHeaderOffset: Long): Long = withContext(Dispatchers.IO) {
        // The key joins URL and header offset, so each entry of each archive is resolved once.
        val cacheKey = "$zipUrl#$localHeaderOffset"
        localDataOffsetCache[cacheKey]?.let { return@withContext it }

        // Set only once at least 30 header bytes arrive, so a network failure is not cached and is
        // retried next call, while a bad signature caches the fallback.
        var fetched = false
        try {
            // Read 64 bytes covering the 30-byte local file header
            val bytes = fetchRangeBytes(zipUrl, localHeaderOffset, 64)
            // The local header's own name and extra lengths at offsets 26 and 28 decide where data
            // starts, since its extra field may differ from the directory's: header at 1,000 with
            // a 20-byte name and no extra gives 1,050.
            if (bytes != null && bytes.size >= 30) {
                fetched = true
                val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                val sig = buf.int
                if (sig == LOCAL_HEADER_SIGNATURE) {
                    buf.position(26)
                    val fnLen = buf.short.toInt() and 0xFFFF
                    val exLen = buf.short.toInt() and 0xFFFF
                    val offset = localHeaderOffset + 30 + fnLen + exLen
                    localDataOffsetCache[cacheKey] = offset
                    return@withContext offset
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        // Fallback to standard local header length 30 (assuming 0 lengths in local header)
        val fallback = localHeaderOffset + 30
        // Without readable lengths the data is assumed to follow a bare 30-byte header.
        if (fetched) {
            localDataOffsetCache[cacheKey] = fallback
        }
        return@withContext fallback
    }

    /**
     * The Range end is inclusive: start 1,000 and length 64 request bytes=1000-1063. Any failure
     * or non-success status gives null.
     */
    private fun fetchRangeBytes(url: String, startByte: Long, length: Long): ByteArray? {
        val endByte = startByte + length - 1
        return try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                .header("Referer", getRefererForUrl(url))
                .header("Range", "bytes=$startByte-$endByte")
                .build()
            val response = httpClient.newCall(request).execute()
            if (response.isSuccessful || response.code == 206) {
                response.body?.bytes()
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Case-insensitive extension check against five container types.
     */
    fun isVideoFile(path: String): Boolean {
        val lower = path.lowercase()
        return lower.endsWith(".mkv") || lower.endsWith(".mp4") || lower.endsWith(".webm") || lower.endsWith(".avi") || lower.endsWith(".mov")
    }

    /**
     * Names containing sample, trailer or preview, or sizes from 1 byte to 15 MiB (15,728,640),
     * count as samples; a size of 0 is not filtered.
     */
    fun isSampleFile(path: String, sizeBytes: Long): Boolean {
        val lower = path.lowercase()
        if (lower.contains("sample") || lower.contains("trailer") || lower.contains("preview")) return true
        if (sizeBytes in 1..15 * 1024 * 1024L) return true
        return false
    }

    /**
     * Three patterns are tried in order and the first match wins; whatever none supplies stays at
     * defaultSeason and fallbackEp.
     */
    fun detectSeasonAndEpisode(fileName: String, defaultSeason: Int, fallbackEp: Int): Pair<Int, Int> {
        val name = fileName.substringAfterLast('/').substringAfterLast('\\')
        var season = defaultSeason
        var episode = fallbackEp

        // Pattern 1: s01e02, S1E2, season 1 episode 02, etc.
        val pattern1 = Pattern.compile("(?i)(?:season|s)\\s*0?(\\d+)\\s*(?:episode|ep|e)\\s*0?(\\d+)")
        // "Show.S02E05.mkv" gives (2, 5); "0?" drops a single leading zero and the digits parse
        // either way.
        val m1 = pattern1.matcher(name)
        if (m1.find()) {
            season = m1.group(1)?.toIntOrNull() ?: defaultSeason
            episode = m1.group(2)?.toIntOrNull() ?: fallbackEp
            return Pair(season, episode)
        }

        // Pattern 2: Episode 05, Ep 05, E05
        val pattern2 = Pattern.compile("(?i)(?:episode|ep|e)[._ -]*0?(\\d{1,3})\\b")
        // "Show Episode 07 720p.mkv" gives episode 7 and, finding no s-plus-digits token, keeps
        // the default season.
        val m2 = pattern2.matcher(name)
        if (m2.find()) {
            episode = m2.group(1)?.toIntOrNull() ?: fallbackEp
            // Try matching season in same filename
            val pattern3 = Pattern.compile("(?i)(?:season|s)[._ -]*0?(\\d{1,2})\\b")
            val m3 = pattern3.matcher(name)
            if (m3.find()) {
                season = m3.group(1)?.toIntOrNull() ?: defaultSeason
            }
            return Pair(season, episode)
        }

        // Pattern 3: bare number followed by a quality tag, like .01.720p; otherwise the fallback episode
        val pattern4 = Pattern.compile("(?i)[.\\-_ ]0?(\\d{1,3})[.\\-_ ]+(?:480p|720p|1080p|2160p|4k)")
        // "Show.03.1080p.mkv" gives episode 3 with the default season.
        val m4 = pattern4.matcher(name)
        if (m4.find()) {
            episode = m4.group(1)?.toIntOrNull() ?: fallbackEp
            return Pair(season, episode)
        }

        return Pair(season, episode)
    }

    /**
     * Removes folders and the extension, then takes the words between an episode tag and the next
     * quality, source or language tag: "Show.S01E02.Pilot.720p.mkv" becomes "Episode 2: Pilot".
     * The captured text cannot contain dots, so "The.Pilot" there does not match.
     */
    fun cleanEpisodeTitle(fileName: String, epNum: Int): String {
        var name = fileName.substringAfterLast('/').substringAfterLast('\\')
        val idx = name.lastIndexOf('.')
        if (idx != -1) {
            name = name.substring(0, idx)
        }
        // Extract the title between the episode tag and the quality/language tag
        val subPattern = Pattern.compile("(?i)(?:s\\d+e\\d+|ep?\\d+)[.\\-_ ]+([a-zA-Z0-9\\s]+?)[.\\-_ ]+(?:480p|720p|1080p|2160p|web|bluray|hindi)")
        val matcher = subPattern.matcher(name)
        if (matcher.find()) {
            val title = matcher.group(1)?.replace(".", " ")?.trim() ?: ""
            // Titles of two characters or fewer, or exactly "hindi" or "dual audio", fall back to
            // the bare label.
            if (title.length > 2 && !title.equals("hindi", true) && !title.equals("dual audio", true)) {
                return "Episode $epNum: $title"
            }
        }
        return "Episode $epNum"
    }

    /**
     * Checked in order, so a name containing both 2160 and 1080 reports 4K; names with no marker
     * default to the 720p label.
     */
    fun detectQuality(fileName: String): String {
        val n = fileName.lowercase()
        return when {
            n.contains("2160") || n.contains("4k") -> "4K Ultra HD"
            n.contains("1080") -> "1080p Full HD"
            n.contains("720") -> "720p HD"
            n.contains("480") -> "480p SD"
            else -> "720p HD"
        }
    }

    /**
     * Uses 1024-based units: below 1000 MB the value is truncated, e.g. 734,003,200 bytes gives
     * "700 MB", while 1,572,864,000 bytes (1500 MB) gives "1.5 GB"; zero or negative gives an
     * empty string.
     */
    fun formatFileSize(bytes: Long): String {
        if (bytes <= 0L) return ""
        val mb = bytes.toDouble() / (1024.0 * 1024.0)
        return if (mb >= 1000.0) {
            String.format(Locale.US, "%.1f GB", mb / 1024.0)
        } else {
            "${mb.toInt()} MB"
        }
    }

    /**
     * Whole MiB divided by 10, clamped to 20–90: 700 MiB gives "70m" and 100 MiB is raised to
     * "20m"; an unknown size gives "45m".
     */
    fun estimateDurationFromSize(bytes: Long): String {
        if (bytes <= 0L) return "45m"
        // Approx 10MB per minute of HD video
        val mins = (bytes / (1024 * 1024) / 10).coerceIn(20, 90)
        return "${mins}m"
    }
}
