/*
 * Runs video downloads in the background as a singleton. startDownload builds a DownloadItem with
 * an id derived from the media item, season, episode and quality, puts it at the head of the
 * observable downloadsList, persists it and launches a coroutine on the IO dispatcher. That
 * coroutine resolves a stream URL when needed, then issues one HTTP request, with a Range header
 * to resume or to slice a virtual zip entry. It streams the bytes into a file named from the id,
 * while throttled updateItem calls push progress to the list and to storage. activeJobs maps ids
 * to running jobs, and pausedIds marks jobs that togglePause or deleteDownload stop on purpose
 * before cancelling them.
 */
package com.miritro.app.player

import android.content.Context
import android.os.Environment
import android.os.Looper
import android.widget.Toast

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.miritro.app.data.model.DownloadItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.data.scraper.ZipStreamEngine

import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

object VideoDownloadManager {

    /**
     * Lets init load saved downloads only on the first call; later calls do nothing, whatever
     * context they pass.
     */
    private var isInitialized = false
    /**
     * Holds every known download. Entries are changed only by replacing them with copies through
     * updateItem, so observers see each change as a set at an index.
     */
    val downloadsList: SnapshotStateList<DownloadItem> = mutableStateListOf()
    /**
     * Maps download ids to running coroutines; isDownloading and the duplicate check in
     * startDownload treat an id present here as in progress.
     */
    private val activeJobs = ConcurrentHashMap<String, Job>()
    /**
     * Marks ids whose job is being stopped on purpose, so the copy loop records a paused state and
     * the catch block writes no failure text; startDownloadJob clears the id before relaunching.
     */
    private val pausedIds = ConcurrentHashMap.newKeySet<String>()

    /**
     * The read timeout applies to each socket read, so a long download fails only if the server
     * stalls for 60 seconds between chunks.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * SupervisorJob keeps one failing download from cancelling the others launched in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun init(context: Context) {
        if (isInitialized) return
        isInitialized = true
        val saved = UserRepository.getDownloads(context)
        downloadsList.clear()
        downloadsList.addAll(saved)
    }

    /**
     * Matches either the download id or the wrapped media item's id, and returns true only when a
     * matching entry is completed; the first pass just returns false early when nothing matches.
     */
    fun isDownloaded(id: String): Boolean {
        return downloadsList.any { it.id == id || it.mediaItem.id == id }.let { exists ->
            if (!exists) false else {
                downloadsList.any { (it.id == id || it.mediaItem.id == id) && it.isCompleted }
            }
        }
    }

    /**
     * Looks up download ids only, not media item ids.
     */
    fun isDownloading(id: String): Boolean = activeJobs.containsKey(id)

    /**
     * Returns the first match in list order, so a media item id that has several qualities or
     * episodes yields whichever of them comes first.
     */
    fun getDownloadItem(id: String): DownloadItem? = downloadsList.find { it.id == id || it.mediaItem.id == id }

    fun startDownload(
        context: Context,
        item: MediaItem,
        streamUrl: String,
        fileName: String,
        episodeTitle: String = "",
        isSeries: Boolean = false,
        qualityLabel: String = "1080p",
        seasonNumber: Int = 1,
        episodeNumber: Int = 1
    ) {
        // Loads the saved list first, so the duplicate check below also sees downloads from
        // earlier runs.
        init(context)
        val rawUrlClean = streamUrl.trim()
        val qualitySuffix = qualityLabel.replace(" ", "")
        val uniqueIdSuffix = "s${seasonNumber}e${episodeNumber}_${qualitySuffix}"
        // For example, item id "tt-12 ab", season 2, episode 5 and quality "720 p" give
        // "dl_tt12ab_s2e5_720p".
        val downloadId = "dl_${item.id.replace(Regex("[^a-zA-Z0-9]"), "")}_$uniqueIdSuffix"

        // An existing entry that is incomplete and has no running job, meaning paused or failed,
        // falls through and is replaced by a fresh item. The job then resumes from any bytes
        // already in its file.
        val existingItem = downloadsList.find { it.id == downloadId }
        if (existingItem != null) {
            if (existingItem.isCompleted) {
                Toast.makeText(context, "Already downloaded! Watch anytime offline in Downloads.", Toast.LENGTH_SHORT).show()
                return
            }
            if (activeJobs.containsKey(downloadId)) {
                Toast.makeText(context, "Download is already in progress! Check Downloads tab.", Toast.LENGTH_SHORT).show()
                return
            }
        }

        val displayPosterUrl = if (item.backdropUrl.isNotBlank()) item.backdropUrl else item.posterUrl
        // With no episode title, a series gives "Web Series • S2E5 • 720p • HD" and a movie gives
        // "Movie • 720p • HD".
        val displaySubtitle = if (episodeTitle.isNotBlank()) episodeTitle else (if (isSeries) "Web Series • S${seasonNumber}E$episodeNumber" else "Movie") + " • $qualityLabel • HD"

        // Progress starts at 0.01, the same floor the copy loop clamps to.
        val newItem = DownloadItem(
            id = downloadId,
            title = fileName,
            thumbnailUrl = displayPosterUrl,
            metadataLine = displaySubtitle,
            isCompleted = false,
            progressFraction = 0.01f,
            statusText = "Resolving $qualityLabel stream...",
            isSeries = isSeries,
            isPaused = false,
            streamUrl = rawUrlClean,
            mediaItem = item,
            quality = qualityLabel,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber
        )

        // Removing before inserting keeps one entry per id, and index 0 puts the new download at
        // the top.
        downloadsList.removeAll { it.id == downloadId }
        downloadsList.add(0, newItem)
        UserRepository.addDownload(context, newItem)

        Toast.makeText(context, "Download started ($qualityLabel)! Track live speed in Downloads", Toast.LENGTH_LONG).show()

        startDownloadJob(context, newItem)
    }

    /**
     * Each run resumes from the current file length, so the same method serves first starts and
     * resumes from togglePause.
     */
    private fun startDownloadJob(context: Context, item: DownloadItem) {
        pausedIds.remove(item.id)
        val job = scope.launch {
            try {
                // The file name depends only on the id, so a relaunch finds the bytes written by
                // earlier runs.
                val targetFile = partFile(context, item.id)
                var currentStreamUrl = item.streamUrl
                // Here -1 means the size is unknown until a zip entry length or the response's
                // Content-Length supplies it.
                var totalSize = -1L

                // Resolve the actual stream URL unless it is already directly playable or a virtual zip stream
                if (!MiritroEngine.isDirectPlayableMedia(currentStreamUrl) && !currentStreamUrl.startsWith("zip://")) {
                    updateItem(context, item.id) { it.copy(statusText = "Connecting to ${item.quality} CDN mirror...", isPaused = false) }
                    
                    // For series, the cleaned base title gets the season appended before
                    // resolution.
                    val fullTitleWithSeason = if (item.isSeries) {
                        "${MiritroEngine.cleanBaseSeriesTitle(item.title)} Season ${item.seasonNumber}"
                    } else {
                        item.title
                    }

                    // A stored URL that is not HTTP falls back to the media item's target page as
                    // the starting point.
                    val originUrl = if (item.streamUrl.startsWith("http")) item.streamUrl else item.mediaItem.targetUrl

                    currentStreamUrl = MiritroEngine.resolveStreamUrlRace(
                        originUrl,
                        fullTitleWithSeason,
                        item.episodeNumber,
                        item.seasonNumber,
                        item.isSeries,
                        item.quality,
                        item.mediaItem.sourceSite
                    )

                    // Accepts only HTTP URLs or virtual zip URIs from the resolver; anything else
                    // fails the job with a message naming the quality.
                    if (currentStreamUrl.isBlank() || (!currentStreamUrl.startsWith("http") && !currentStreamUrl.startsWith("zip://"))) {
                        throw Exception("Unable to find active stream mirror for ${item.quality}. Please retry or pick another quality.")
                    }
                }

                // The length of the existing file is the resume point for both the plain and the
                // zip request.
                val downloadedBytes = if (targetFile.exists()) targetFile.length() else 0L
                var requestUrl = currentStreamUrl
                var referer = getRefererForUrl(requestUrl)
                var rangeHeader: String? = null

                if (requestUrl.startsWith("zip://")) {
                    val virtualUri = ZipStreamEngine.parseVirtualZipUri(requestUrl)
                        ?: throw Exception("Invalid virtual stream format")
                    
                    // A virtual zip URI names an archive URL plus the entry's offset and length.
                    // With a resolved offset of 1000, a length of 500 and 100 bytes already saved,
                    // the range is "bytes=1100-1499".
                    val (baseZipUrl, dataOffset, length) = virtualUri
                    requestUrl = baseZipUrl
                    totalSize = length
                    
                    val cachedDataOffset = ZipStreamEngine.resolveDataOffset(requestUrl, dataOffset)
                    referer = getRefererForUrl(requestUrl)
                    val fileOffset = cachedDataOffset + downloadedBytes
                    if (length > 0) {
                        val rangeEnd = cachedDataOffset + length - 1
                        rangeHeader = "bytes=$fileOffset-$rangeEnd"
                    } else {
                        rangeHeader = "bytes=$fileOffset-"
                    }
                } else {
                    // A plain URL gets a Range header only when there is something to resume; zip
                    // requests always carry one.
                    if (downloadedBytes > 0) {
                        rangeHeader = "bytes=$downloadedBytes-"
                    }
                }

                updateItem(context, item.id) { it.copy(statusText = "Streaming from Edge CDN...", isPaused = false) }

                val requestBuilder = Request.Builder()
                    .url(requestUrl)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                    .header("Referer", referer)
                    .header("Accept", "*/*")
                
                if (!rangeHeader.isNullOrBlank()) {
                    requestBuilder.header("Range", rangeHeader)
                }

                val response = httpClient.newCall(requestBuilder.build()).execute()

                // Any non-2xx status fails the job, so its message lands in the item's status
                // text.
                if (!response.isSuccessful && response.code != 206) {
                    throw Exception("CDN returned HTTP ${response.code}")
                }

                val body = response.body ?: throw Exception("Empty response body from CDN")
                val contentType = body.contentType()?.toString()?.lowercase() ?: ""
                // An HTML body means a page came back instead of media, so the job stops before
                // writing anything.
                if (contentType.contains("text/html")) {
                    throw Exception("CDN returned webpage instead of video. Server mirror expired.")
                }

                // If the server ignores Range and replies 200, the file is reopened without append
                // and rewritten from zero, with writtenBytes reset to match.
                val isPartialContent = response.code == 206 && downloadedBytes > 0
                val contentLength = body.contentLength()

                // When resuming, the total is the saved bytes plus what remains. For example, 10
                // MiB on disk and a Content-Length of 90 MiB give 100 MiB.
                if (totalSize <= 0) {
                    totalSize = if (isPartialContent) {
                        downloadedBytes + (if (contentLength > 0) contentLength else 0L)
                    } else if (contentLength > 0) {
                        contentLength
                    } else -1L
                }

                val sizeMb = if (totalSize > 0) formatBytes(totalSize) else "HD Video"

                val inputStream = body.byteStream()
                val outputStream = FileOutputStream(targetFile, isPartialContent)

                val buffer = ByteArray(128 * 1024)
                var writtenBytes = if (isPartialContent) downloadedBytes else 0L
                var lastUpdateTime = System.currentTimeMillis()
                // Starts the speed baseline at the resumed byte count, so bytes already on disk
                // are not counted as speed.
                var bytesDownloadedInInterval = writtenBytes

                while (true) {
                    val bytesRead = inputStream.read(buffer)
                    if (bytesRead == -1) {
                        outputStream.flush()
                        outputStream.close()
                        inputStream.close()

                        val finalSize = targetFile.length()
                        // Files under 5 MiB count as a bad source and are deleted, so the next
                        // attempt starts from zero.
                        if (finalSize < 5 * 1024 * 1024) {
                            targetFile.delete()
                            throw Exception("Stream source returned invalid video (${formatBytes(finalSize)}).")
                        }

                        val finalSizeStr = formatBytes(finalSize)
                        // On completion streamUrl is replaced by the local file path, which
                        // deleteDownload later uses to find the file.
                        updateItem(context, item.id) {
                            it.copy(
                                isCompleted = true,
                                progressFraction = 1.0f,
                                statusText = "Downloaded • $finalSizeStr",
                                streamUrl = targetFile.absolutePath
                            )
                        }
                        
                        // Toast on UI thread
                        android.os.Handler(Looper.getMainLooper()).post {
                            Toast.makeText(context, "Download complete: ${item.title} ($finalSizeStr)", Toast.LENGTH_SHORT).show()
                        }
                        break
                    }

                    // The check runs after a read but before the write, so the chunk just read is
                    // dropped and the file only ever holds whole writes.
                    if (pausedIds.contains(item.id) || !isActive) {
                        outputStream.flush()
                        outputStream.close()
                        inputStream.close()
                        if (pausedIds.contains(item.id)) {
                            updateItem(context, item.id) { it.copy(statusText = "Download Paused", isPaused = true) }
                        }
                        break
                    }

                    outputStream.write(buffer, 0, bytesRead)
                    writtenBytes += bytesRead

                    val now = System.currentTimeMillis()
                    val timeDelta = now - lastUpdateTime
                    // Updates at most every 600 ms. For example, 3 MiB written over 1500 ms shows
                    // "2.0 MB/s".
                    if (timeDelta >= 600) {
                        val seconds = timeDelta / 1000.0
                        val speedMbs = if (seconds > 0) (writtenBytes - bytesDownloadedInInterval) / (1024.0 * 1024.0) / seconds else 0.0
                        val speedStr = String.format(Locale.US, "%.1f MB/s", speedMbs)
                        
                        // Progress is clamped to 1–99% until completion sets 1.0; an unknown size
                        // shows a fixed 50%.
                        val progress = if (totalSize > 0) {
                            (writtenBytes.toFloat() / totalSize.toFloat()).coerceIn(0.01f, 0.99f)
                        } else {
                            0.50f
                        }

                        val percentText = (progress * 100).toInt()

                        updateItem(context, item.id) {
                            it.copy(
                                progressFraction = progress,
                                statusText = "$percentText% • $speedStr • ${formatBytes(writtenBytes)} / $sizeMb"
                            )
                        }
                        
                        bytesDownloadedInInterval = writtenBytes
                        lastUpdateTime = now
                    }
                }

            } catch (e: Exception) {
                // Cancelling a paused job can throw out of the blocking read, so this check stops
                // a pause or delete from being shown as a failure.
                if (!pausedIds.contains(item.id)) {
                    updateItem(context, item.id) { it.copy(statusText = "Failed: ${e.message ?: "Network error"}", isPaused = true) }
                }
            } finally {
                // The two-argument remove deletes the entry only if it still maps to this job, so
                // a newer job started for the same id stays registered.
                coroutineContext[Job]?.let { activeJobs.remove(item.id, it) }
            }
        }
        // Registering after launch is what makes isDownloading and togglePause see the job.
        activeJobs[item.id] = job
    }

    /**
     * Picks the Referer by substring matches on the URL; the first matching branch wins, so the
     * order decides URLs that contain several keys.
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
     * Pauses a running download or relaunches a stopped one; completed items are left alone.
     */
    fun togglePause(id: String, context: Context) {
        val item = downloadsList.find { it.id == id } ?: return
        if (item.isCompleted) return

        // Marking the id paused before cancelling lets the loop and catch block tell a pause from
        // a failure.
        if (activeJobs.containsKey(id)) {
            pausedIds.add(id)
            activeJobs[id]?.cancel()
            activeJobs.remove(id)
            updateItem(context, id) { it.copy(statusText = "Download Paused", isPaused = true) }
        } else {
            // Relaunching appends to the existing file, so progress continues from the saved
            // length.
            startDownloadJob(context, item)
        }
    }

    /**
     * The file a download writes to until it completes. If external storage is unavailable, the
     * app's internal files directory is used instead.
     */
    private fun partFile(context: Context, id: String) =
        File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir, "MiriTro_$id.mp4")

    /**
     * Adds the id to pausedIds before cancelling, so the dying job writes no failure status while
     * the entry is removed.
     */
    fun deleteDownload(id: String, context: Context) {
        pausedIds.add(id)
        activeJobs[id]?.cancel()
        activeJobs.remove(id)

        val item = downloadsList.find { it.id == id }
        if (item != null) {
            try {
                // Completed items keep their file path in streamUrl; unfinished ones use the file
                // derived from the id.
                val targetFile = if (item.isCompleted) File(item.streamUrl) else partFile(context, item.id)
                if (targetFile.exists()) {
                    targetFile.delete()
                }
            } catch (e: Exception) {}
        }

        downloadsList.removeAll { it.id == id }
        UserRepository.deleteDownload(context, id)
        Toast.makeText(context, "Download removed", Toast.LENGTH_SHORT).show()
    }

    /**
     * Persists the whole list on every change, including each throttled progress update, so
     * storage matches the UI state.
     */
    private fun updateItem(context: Context, id: String, transform: (DownloadItem) -> DownloadItem) {
        val idx = downloadsList.indexOfFirst { it.id == id }
        if (idx != -1) {
            downloadsList[idx] = transform(downloadsList[idx])
            UserRepository.saveDownloads(context, downloadsList.toList())
        }
    }

    /**
     * Values of 1000 MiB or more switch to GB. For example, 1500 MiB shows "1.46 GB" and 500 MiB
     * shows "500.0 MB".
     */
    private fun formatBytes(bytes: Long): String {
        val mb = bytes.toDouble() / (1024 * 1024)
        return if (mb >= 1000) {
            val gb = mb / 1024.0
            String.format(Locale.US, "%.2f GB", gb)
        } else {
            String.format(Locale.US, "%.1f MB", mb)
        }
    }
}
