/*
 * Keeps an app-wide list of songs saved for offline playback and a map of downloads in flight,
 * both as Compose snapshot state so the UI recomposes when they change. A download resolves a
 * stream URL through the repository, then copies the HTTP body into an .m4a file on an IO
 * coroutine, switching to the main thread for every state change and toast. The list is stored as
 * one JSON array in shared preferences after each add, delete or clear. It is restored once by
 * init, which every public method that changes the list calls first. toSongItem turns a stored
 * entry back into a playable item that points at the local file.
 */
package com.miritro.app.player

import android.content.Context
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

// ══════════════════════════════════════════════════════════
//   MUSIC DOWNLOAD MANAGER (OFFLINE STORAGE ENGINE)
//   Saves resolved audio streams locally as .m4a files
// ══════════════════════════════════════════════════════════

object MusicDownloadManager {
    /**
     * Newest first, because finished downloads are inserted at index 0. Ids stay unique, because
     * any entry with the same id is removed before the insert.
     */
    val downloadedSongs: SnapshotStateList<DownloadedSong> = mutableStateListOf<DownloadedSong>()
    /**
     * Keyed by song id. The presence of a key, not its value, is what marks a download as running.
     * Values start at 0.05, then stay within 0.1 to 0.99 while bytes arrive, and the key is
     * removed on success or failure, so 1.0 is never stored.
     */
    val downloadingProgress: SnapshotStateMap<String, Float> = mutableStateMapOf<String, Float>()
    
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * SupervisorJob keeps one failed download from cancelling the other downloads that share this
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var isInitialized = false

    /**
     * Loads the stored entries on the first call only. The flag is set before loading, so later
     * calls return at once even if the load read nothing or failed silently.
     */
    fun init(context: Context) {
        if (isInitialized) return
        isInitialized = true
        loadDownloadedSongs(context)
    }

    fun isSongDownloaded(songId: String): Boolean {
        return downloadedSongs.any { it.id == songId }
    }

    fun isDownloading(songId: String): Boolean {
        return downloadingProgress.containsKey(songId)
    }

    fun getTotalStorageUsedBytes(): Long {
        return downloadedSongs.sumOf { it.fileSizeBytes }
    }

    /**
     * Divides by 1024 twice and switches to GB from 1000 MB upward. For example, 1,572,864 bytes
     * gives "1.5 MB", and 1,073,741,824 bytes is 1024 MB, which gives "1.00 GB".
     */
    fun formatStorageSize(bytes: Long): String {
        val mb = bytes.toDouble() / (1024 * 1024)
        return if (mb >= 1000) String.format("%.2f GB", mb / 1024) else String.format("%.1f MB", mb)
    }

    /**
     * The duplicate checks, the first progress value and the first toast run on the caller's
     * thread. The network and file work runs in the coroutine below.
     */
    fun downloadSong(context: Context, song: SongItem) {
        init(context)
        if (isSongDownloaded(song.id)) {
            Toast.makeText(context, "Song already downloaded!", Toast.LENGTH_SHORT).show()
            return
        }
        if (isDownloading(song.id)) {
            Toast.makeText(context, "Downloading in progress...", Toast.LENGTH_SHORT).show()
            return
        }

        // Set before the coroutine starts, so a second request for the same song made while the
        // URL is still resolving is stopped by the isDownloading check.
        downloadingProgress[song.id] = 0.05f
        Toast.makeText(context, "Starting download: ${song.title}", Toast.LENGTH_SHORT).show()

        scope.launch {
            try {
                // Resolve audio stream priority list
                val (streamUrl, _) = MusicRepository.resolveAudioStreamWithPriority(song)
                // A blank URL, or one containing either substring, counts as unresolved. The
                // progress key is removed so the song can be requested again later.
                if (streamUrl.isBlank() || streamUrl.contains("sample.mp3") || streamUrl.contains("SoundHelix")) {
                    withContext(Dispatchers.Main) {
                        downloadingProgress.remove(song.id)
                        Toast.makeText(context, "Unable to resolve audio stream for download", Toast.LENGTH_SHORT).show()
                    }
                    return@launch
                }

                // getExternalFilesDir returns null when external storage is unavailable, and the
                // code then falls back to a folder in internal storage.
                val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) ?: File(context.filesDir, "music_downloads")
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs()
                }

                // Every character other than a letter, digit, underscore or hyphen becomes an
                // underscore, so "ab:c/1" is saved as cine_ab_c_1.m4a.
                val safeSongId = song.id.replace("[^a-zA-Z0-9_-]".toRegex(), "_")
                val targetFile = File(downloadDir, "cine_${safeSongId}.m4a")

                val request = Request.Builder()
                    .url(streamUrl.trim())
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                    .header("Origin", "https://www.youtube.com")
                    .header("Referer", "https://www.youtube.com/")
                    .build()

                // execute blocks the thread, which this scope allows because it runs on
                // Dispatchers.IO. A non-success status is thrown into the catch below, which
                // clears the progress key and shows the HTTP code in a toast.
                val response = httpClient.newCall(request).execute()
                if (!response.isSuccessful || response.body == null) {
                    throw Exception("HTTP ${response.code}")
                }

                val body = response.body!!
                // contentLength is -1 when the server sends no length. In that case the progress
                // update below is skipped and the value stays at 0.05 for the whole copy.
                val totalBytes = body.contentLength()
                val inputStream = body.byteStream()
                val outputStream = FileOutputStream(targetFile)
                val buffer = ByteArray(8192)
                var bytesRead: Int
                var downloadedBytes = 0L

                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    downloadedBytes += bytesRead

                    if (totalBytes > 0) {
                        // The clamp shows at least 0.1 once data flows and keeps the value below 1
                        // until the entry is saved. For example, the first 8 KB of 4 MB gives
                        // about 0.002, which is raised to 0.1, and 2 MB of 4 MB gives 0.5.
                        val progress = (downloadedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0.1f, 0.99f)
                        // One switch to the main thread happens for every chunk read, which is at
                        // most 8192 bytes.
                        withContext(Dispatchers.Main) {
                            downloadingProgress[song.id] = progress
                        }
                    }
                }

                outputStream.flush()
                outputStream.close()
                inputStream.close()

                // The size is read from the file on disk rather than from contentLength, so it is
                // correct even when the server sent no length.
                val actualFileSize = targetFile.length()
                val downloadedEntry = DownloadedSong(
                    id = song.id,
                    title = song.title,
                    artist = song.artist,
                    album = song.album.ifBlank { "Original Soundtrack" },
                    duration = song.duration,
                    durationSeconds = song.durationSeconds,
                    localFilePath = targetFile.absolutePath,
                    fileSizeBytes = actualFileSize,
                    artworkUrl = MusicPlayerManager.getResolvedArtworkUrl(song),
                    downloadedAt = System.currentTimeMillis()
                )

                // The progress key is removed and the list entry is added in the same main-thread
                // block, so the song leaves the downloading state and appears in the list
                // together. The save follows so the stored copy includes the new entry.
                withContext(Dispatchers.Main) {
                    downloadingProgress.remove(song.id)
                    // Remove duplicate if present
                    downloadedSongs.removeAll { it.id == song.id }
                    downloadedSongs.add(0, downloadedEntry) // Insert at top
                    saveDownloadedSongs(context)

                    val sizeText = formatStorageSize(actualFileSize)
                    Toast.makeText(context, "Downloaded \"${song.title}\" ($sizeText)", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Log.e("MusicDownloadManager", "Download failed: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    downloadingProgress.remove(song.id)
                    Toast.makeText(context, "Download failed: ${e.localizedMessage ?: "Network error"}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returns silently if the id is not in the list. Errors while deleting the file are ignored,
     * and the entry is removed and saved either way.
     */
    fun deleteDownload(context: Context, songId: String) {
        init(context)
        val song = downloadedSongs.find { it.id == songId } ?: return
        try {
            val file = File(song.localFilePath)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {}
        downloadedSongs.removeAll { it.id == songId }
        saveDownloadedSongs(context)
        Toast.makeText(context, "Removed \"${song.title}\" from Downloads", Toast.LENGTH_SHORT).show()
    }

    fun clearAllDownloads(context: Context) {
        init(context)
        // The count is taken before the list is cleared, so the toast reports the number of
        // entries removed, not the number of files actually deleted.
        val count = downloadedSongs.size
        downloadedSongs.forEach { song ->
            try {
                val file = File(song.localFilePath)
                if (file.exists()) file.delete()
            } catch (e: Exception) {}
        }
        downloadedSongs.clear()
        saveDownloadedSongs(context)
        Toast.makeText(context, "Cleared $count downloaded songs. Storage freed!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Fields that DownloadedSong does not store are filled with fixed values. The stream URL uses
     * the file scheme with the saved absolute path, so playback reads the local file.
     */
    fun toSongItem(downloaded: DownloadedSong): SongItem {
        return SongItem(
            id = downloaded.id,
            title = downloaded.title,
            artist = downloaded.artist,
            album = downloaded.album,
            duration = downloaded.duration,
            durationSeconds = downloaded.durationSeconds,
            language = "Hindi",
            artworkUrl = downloaded.artworkUrl,
            streamUrl = "file://${downloaded.localFilePath}",
            quality = "320kbps Offline Master",
            isVip = true,
            source = "offline_download"
        )
    }

    /**
     * The whole list is written each time under one key, replacing the previous value, and apply
     * writes it in the background. Any exception is ignored, which leaves the in-memory list
     * unchanged.
     */
    private fun saveDownloadedSongs(context: Context) {
        try {
            val prefs = context.getSharedPreferences("cine_music_downloads_prefs", Context.MODE_PRIVATE)
            val jsonArray = JSONArray()
            downloadedSongs.forEach { song ->
                val obj = JSONObject()
                obj.put("id", song.id)
                obj.put("title", song.title)
                obj.put("artist", song.artist)
                obj.put("album", song.album)
                obj.put("duration", song.duration)
                obj.put("duration_seconds", song.durationSeconds)
                obj.put("local_path", song.localFilePath)
                obj.put("size_bytes", song.fileSizeBytes)
                obj.put("artwork_url", song.artworkUrl)
                obj.put("downloaded_at", song.downloadedAt)
                jsonArray.put(obj)
            }
            prefs.edit().putString("downloaded_songs_json", jsonArray.toString()).apply()
        } catch (e: Exception) {}
    }

    /**
     * If the key is missing, the method returns before touching the list. The JSON is parsed
     * before the clear, so a parse error leaves the current list as it was.
     */
    private fun loadDownloadedSongs(context: Context) {
        try {
            val prefs = context.getSharedPreferences("cine_music_downloads_prefs", Context.MODE_PRIVATE)
            val jsonStr = prefs.getString("downloaded_songs_json", null) ?: return
            val jsonArray = JSONArray(jsonStr)
            downloadedSongs.clear()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.optJSONObject(i) ?: continue
                val path = obj.optString("local_path")
                val file = File(path)
                // Only keep entries whose file still exists and is not empty
                if (file.exists() && file.length() > 0) {
                    // Missing fields fall back to the defaults shown. A missing size_bytes falls
                    // back to the file's current length, and a missing downloaded_at falls back to
                    // the load time.
                    downloadedSongs.add(
                        DownloadedSong(
                            id = obj.optString("id"),
                            title = obj.optString("title"),
                            artist = obj.optString("artist"),
                            album = obj.optString("album", "Original Soundtrack"),
                            duration = obj.optString("duration", "03:30"),
                            durationSeconds = obj.optInt("duration_seconds", 210),
                            localFilePath = path,
                            fileSizeBytes = obj.optLong("size_bytes", file.length()),
                            artworkUrl = obj.optString("artwork_url"),
                            downloadedAt = obj.optLong("downloaded_at", System.currentTimeMillis())
                        )
                    )
                }
            }
        } catch (e: Exception) {}
    }
}
