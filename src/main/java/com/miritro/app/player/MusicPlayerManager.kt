/*
 * Keeps one app-wide ExoPlayer-based music player and exposes its state as Compose snapshot state,
 * so the UI recomposes when a field changes. playSong is the main entry point: it calls
 * initialize, rebuilds and deduplicates the queue when asked to, records history, then starts
 * startPlayback on the main-thread scope. Transport calls such as play, pause and seek go to
 * YouTubeAudioEngine whenever it reports itself active, and to the ExoPlayer otherwise; the
 * engine's callbacks feed the same state fields. playNext and playPrevious move through the queue,
 * using playedSongIds to avoid repeats. Liked ids, the playlist and the history are saved as JSON
 * in SharedPreferences, and initialize loads them when it first builds the player.
 */
package com.miritro.app.player

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.miritro.app.R
import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository
import com.miritro.app.notification.MusicNotificationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object MusicPlayerManager {

    /**
     * Stays null until initialize builds the player and goes back to null in release; initialize
     * checks it so that only one player instance exists at a time.
     */
    internal var exoPlayer: ExoPlayer? = null
    /**
     * Holds at most one position-tracking coroutine, because startPositionTracking cancels the
     * previous job before it launches a new one.
     */
    private var progressJob: Job? = null
    /**
     * Cancelled on every playSong call, so only the most recent request's startPlayback keeps
     * running when songs are skipped quickly.
     */
    private var playJob: Job? = null
    internal var appContext: Context? = null

    internal var consecutiveErrorCount: Int = 0
    /**
     * Shared by playNext and playPrevious: a call that comes within 500 ms of the last accepted
     * skip in either direction is ignored.
     */
    private var lastSkipTimestamp: Long = 0

    var currentSong by mutableStateOf<SongItem?>(null)
        private set

    var isPlaying by mutableStateOf(false)
        internal set

    var currentPositionMs by mutableLongStateOf(0L)
        internal set

    var durationMs by mutableLongStateOf(1L)
        internal set

    /**
     * Sets the playback order for playNext and playPrevious. playSong replaces it only when
     * isNewQueue is true, and playNext may append backfill songs to it.
     */
    val queue = mutableStateListOf<SongItem>()
    /**
     * Newest first and capped at 20 entries. It is not saved on its own; loadPreferences rebuilds
     * it from the first 20 saved history entries.
     */
    val continueListening = mutableStateListOf<SongItem>()

    /**
     * Newest first and unique by id, because addToPlaylist rejects a song whose id is already
     * present.
     */
    val playlistSongs = mutableStateListOf<SongItem>()

    /**
     * Newest first, unique by id and capped at 100 entries by addToHistory.
     */
    val musicHistory = mutableStateListOf<SongItem>()
    /**
     * Saved as a string set, so the order of likes is not kept across restarts.
     */
    private val likedSongIds = mutableStateListOf<String>()

    /**
     * The same instance is given to AudioEffectsManager and placed in the audio sink's processor
     * chain, so effect settings apply to the audio that is actually played.
     */
    val miritroAudioProcessor = MiritroAudioProcessor()

    /**
     * Ids played since the current queue was built. playNext avoids these songs and clears the set
     * once every song has been played.
     */
    internal val playedSongIds = mutableSetOf<String>()

    /**
     * Uses the main dispatcher, so the launched work touches the Compose state on the main thread.
     * SupervisorJob keeps one failing child from cancelling the other jobs.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    var isShuffle by mutableStateOf(false)
        private set

    var isRepeat by mutableStateOf(false)
        /**
         * toggleRepeat copies this flag into the ExoPlayer's repeat mode; initialize sets the mode
         * to off, which matches the initial false.
         */
        private set

    var isPlayerVisible by mutableStateOf(false)

    // ── MUSIC VIDEO MODE ──────────────────────────────────────
    var isVideoMode by mutableStateOf(false)
        internal set

    /**
     * toggleVideoMode reads this cached URL; when it is set, switching to video only swaps the
     * media item and needs no new extraction.
     */
    var activeVideoStreamUrl by mutableStateOf<String?>(null)
        internal set

    // ── STABLE AUDIO CACHE ─────────────────────────────────────
    // Stores audio-only stream URL so we instantly toggle between audio and video without re-extracting
    var activeAudioStreamUrl by mutableStateOf<String?>(null)
        /**
         * Also used as a fallback source for the video id when the song has no videoId of its own.
         */
        internal set

    val playerInstance: ExoPlayer? get() = exoPlayer

    /**
     * Sets appContext, the effects processor link and the engine on every call, but builds the
     * player and loads preferences only when no player exists yet. Because of this, playSong can
     * call it each time.
     */
    fun initialize(context: Context) {
        appContext = context.applicationContext
        AudioEffectsManager.miritroAudioProcessor = miritroAudioProcessor
        YouTubeAudioEngine.initialize(context)
        if (exoPlayer != null) return

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .build()

        val applicationContext = context.applicationContext
        // Routes decoded audio through the Miritro audio processor
        val renderersFactory = object : DefaultRenderersFactory(applicationContext) {
            // The sink's processor chain holds only miritroAudioProcessor, so every decoded
            // buffer passes through it before output.
            override fun buildAudioSink(
                context: Context,
                enableFloatOutput: Boolean,
                enableAudioTrackPlaybackParams: Boolean
            ): AudioSink {
                return DefaultAudioSink.Builder(context)
                    .setAudioProcessors(arrayOf<AudioProcessor>(miritroAudioProcessor))
                    .setEnableFloatOutput(enableFloatOutput)
                    .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                    .build()
            }
        }

        // Time thresholds take priority over byte size. The last 20 s already played are kept in
        // the back buffer, measured from a keyframe, so a short seek backwards needs no new
        // download.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                20_000, // minBufferMs
                60_000, // maxBufferMs
                50,     // bufferForPlaybackMs (start playback with only 50ms buffered)
                200     // bufferForPlaybackAfterRebufferMs
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .setBackBuffer(20_000, true)
            .build()

        // Every http stream request from this player carries these headers and timeouts: 8 s to connect
        // and 20 s per read.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(8_000) // 8 second timeout
            .setReadTimeoutMs(20_000)
            .setDefaultRequestProperties(mapOf(
                "Accept" to "*/*",
                "Origin" to "https://www.youtube.com",
                "Referer" to "https://www.youtube.com/",
            ))

        // DefaultDataSource sends http(s) URIs to the configured http factory and hands other
        // schemes, such as file or content URIs, to its built-in sources.
        val mediaSourceFactory = DefaultMediaSourceFactory(context.applicationContext)
            .setDataSourceFactory(DefaultDataSource.Factory(context.applicationContext, httpDataSourceFactory))

        // Passing true with the audio attributes makes the player manage audio focus itself. Noisy
        // handling pauses playback when the audio output is unplugged.
        val player = ExoPlayer.Builder(context.applicationContext, renderersFactory)
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .setLoadControl(loadControl)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        player.repeatMode = Player.REPEAT_MODE_OFF
        player.addListener(PlayerListener(player))

        exoPlayer = player
        // Runs on the caller's thread, once per player creation.
        loadPreferences(context)
    }

    // ── UNIVERSAL PLAYBACK CORE ─────────────────────────────────────────────

    fun playSong(
        context: Context,
        song: SongItem,
        songQueue: List<SongItem> = emptyList(),
        isNewQueue: Boolean = true
    ) {
        initialize(context)
        appContext = context.applicationContext

        currentSong = song

        // When isNewQueue is false, both the queue and playedSongIds stay as they are; playNext
        // and playPrevious rely on this.
        if (isNewQueue) {
            queue.clear()
            val filteredQueue = mutableListOf<SongItem>()
            val addedIds = mutableSetOf<String>()
            val addedTitles = mutableSetOf<String>()

            // Deduplicates by id and by normalized title. "Tum Hi Ho" and "Tum Hi Ho!" both become
            // "tumhiho", so the second is dropped. A title that keeps fewer than 3 characters,
            // such as one written only in non-Latin script (which normalizes to ""), is
            // deduplicated by id alone.
            fun addSong(item: SongItem) {
                val normalizedTitle = item.title.lowercase().replace(Regex("[^a-z0-9]"), "")
                if (item.id !in addedIds && (normalizedTitle.length < 3 || normalizedTitle !in addedTitles)) {
                    filteredQueue.add(item)
                    addedIds.add(item.id)
                    if (normalizedTitle.length >= 3) addedTitles.add(normalizedTitle)
                }
            }

            if (songQueue.isNotEmpty()) {
                // Put the current song first when it is not part of the queue
                if (!songQueue.any { it.id == song.id }) {
                    addSong(song)
                }
                
                // Strictly filter by language
                val targetLang = song.language.trim().lowercase()
                for (s in songQueue) {
                    if (targetLang.isBlank() || s.language.isBlank()) {
                        addSong(s)
                    } else if (s.language.trim().lowercase() == targetLang) {
                        addSong(s)
                    }
                }
            } else {
                addSong(song)
            }
            
            // Tops the queue up to 25. For example, 10 songs left after filtering means 15
            // backfill songs are requested. Backfill songs still go through addSong, so title
            // duplicates can leave the final queue below 25.
            if (filteredQueue.size < 25) {
                val needed = 25 - filteredQueue.size
                val backfill = com.miritro.app.player.DynamicAlbumManager.getBackfillSongs(song, addedIds, needed)
                for (s in backfill) {
                    addSong(s)
                }
            }
            
            queue.addAll(filteredQueue)
            // Resets the repeat-avoidance history for the new queue; the current song is added
            // back to it just below.
            playedSongIds.clear()
            
            // Generate dynamic album filtered by language
            DynamicAlbumManager.buildAlbumForSong(song, filteredQueue)
        }

        // Runs for both new and existing queues, so playNext skips this song until the history is
        // reset.
        playedSongIds.add(song.id)

        addToHistory(context, song)
        MusicNotificationManager.updateNotification(context, song, true)

        val metadata = MediaMetadata.Builder()
            .setTitle(song.title)
            .setArtist(song.artist)
            .setAlbumTitle(song.album)
            .setArtworkUri(Uri.parse(getResolvedArtworkUrl(song)))
            .build()

        // Cancel first, so an earlier, still-running startPlayback cannot overtake this song.
        playJob?.cancel()
        playJob = scope.launch {
            startPlayback(song, context)
        }
    }

    /**
     * While the engine is active, only the flag flips. Otherwise the ExoPlayer media item is
     * replaced at the same position, and the player resumes only if it was playing before.
     */
    fun toggleVideoMode(context: Context) {
        if (com.miritro.app.player.YouTubeAudioEngine.isEngineActive()) {
            isVideoMode = !isVideoMode
            return
        }

        val player = exoPlayer ?: return
        val song = currentSong ?: return

        val targetVideoMode = !isVideoMode
        // Captured before setMediaItem, which would otherwise reset both the position and the
        // playing state.
        val currentPos = player.currentPosition
        val shouldPlay = player.isPlaying

        if (targetVideoMode) {
            // Switching to VIDEO mode
            val v = activeVideoStreamUrl
            if (!v.isNullOrBlank()) {
                // Video stream already extracted! Hot swap it instantly
                isVideoMode = true
                val meta = MediaMetadata.Builder()
                    .setTitle(song.title)
                    .setArtist(song.artist)
                    .setAlbumTitle(song.album)
                    .setArtworkUri(Uri.parse(getResolvedArtworkUrl(song)))
                    .build()
                val mediaItem = MediaItem.Builder()
                    .setMediaId(song.id)
                    .setUri(v)
                    .setMediaMetadata(meta)
                    .build()
                player.setMediaItem(mediaItem, currentPos)
                player.prepare()
                if (shouldPlay) player.play()
            } else {
                // Extract video stream in background
                val ytId = song.videoId.ifBlank {
                    MusicRepository.extractYouTubeVideoId(activeAudioStreamUrl ?: "")
                }
                if (!ytId.isNullOrBlank()) {
                    Toast.makeText(context, "Resolving video stream...", Toast.LENGTH_SHORT).show()
                    scope.launch { applyVideoMode(song, player, shouldPlay, context, ytId) }
                } else {
                    Toast.makeText(context, "Music video unavailable for local/offline audio", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // Switching back to AUDIO mode
            isVideoMode = false
            // Prefers the cached audio stream and falls back to the song's own streamUrl. If both
            // are blank the flag still turns false but the media item stays the same.
            val a = activeAudioStreamUrl ?: song.streamUrl
            if (!a.isNullOrBlank()) {
                val meta = MediaMetadata.Builder()
                    .setTitle(song.title)
                    .setArtist(song.artist)
                    .setAlbumTitle(song.album)
                    .setArtworkUri(Uri.parse(getResolvedArtworkUrl(song)))
                    .build()
                val mediaItem = MediaItem.Builder()
                    .setMediaId(song.id)
                    .setUri(a)
                    .setMediaMetadata(meta)
                    .build()
                player.setMediaItem(mediaItem, currentPos)
                player.prepare()
                if (shouldPlay) player.play()
            }
        }
    }

    /**
     * Starts two independent IO coroutines, so resolving the video stream and fetching suggestions
     * run at the same time and neither waits for the other.
     */
    internal fun enqueueSuggestionsForVideo(vid: String, current: SongItem, updatedMetadata: MediaMetadata) {
        scope.launch(Dispatchers.IO) {
            com.miritro.app.player.resolveVideoStream(vid, current, updatedMetadata)
        }
        scope.launch(Dispatchers.IO) {
            com.miritro.app.player.fetchYouTubeSuggestions(vid, current)
        }
    }

    // Preload the next song's stable streams proactively
    internal fun preloadNextTrackInQueue(currentSong: SongItem) {
        // Preloads only the song right after the current one in queue order, even when shuffle
        // would pick a different one. Nothing is preloaded at the end of the queue or when the
        // song is not in the queue.
        val index = queue.indexOfFirst { it.id == currentSong.id }
        if (index != -1 && index + 1 < queue.size) {
            val nextSong = queue[index + 1]
            scope.launch(Dispatchers.IO) {
                com.miritro.app.player.preloadTrack(nextSong)
            }
        }
    }

    /**
     * On the engine path the notification is not updated here; onEnginePlaybackStateChanged
     * handles that when the engine reports back.
     */
    fun togglePlayPause() {
        if (com.miritro.app.player.YouTubeAudioEngine.isEngineActive()) {
            com.miritro.app.player.YouTubeAudioEngine.togglePlayPause()
            return
        }
        val player = exoPlayer ?: return
        if (player.isPlaying) {
            player.pause()
        } else {
            player.play()
        }
        appContext?.let { ctx ->
            currentSong?.let { song ->
                MusicNotificationManager.updateNotification(ctx, song, player.isPlaying)
            }
        }
    }

    fun pause() {
        if (com.miritro.app.player.YouTubeAudioEngine.isEngineActive()) {
            com.miritro.app.player.YouTubeAudioEngine.pause()
            return
        }
        val player = exoPlayer ?: return
        // Acts only when the player is actually playing, so a repeated pause does not post the
        // notification again.
        if (player.isPlaying) {
            player.pause()
            appContext?.let { ctx ->
                currentSong?.let { song ->
                    com.miritro.app.notification.MusicNotificationManager.updateNotification(ctx, song, false)
                }
            }
        }
    }

    fun resume() {
        if (com.miritro.app.player.YouTubeAudioEngine.isEngineActive()) {
            com.miritro.app.player.YouTubeAudioEngine.play()
            return
        }
        val player = exoPlayer ?: return
        // Acts only when the player is not already playing, which mirrors pause.
        if (!player.isPlaying) {
            player.play()
            appContext?.let { ctx ->
                currentSong?.let { song ->
                    com.miritro.app.notification.MusicNotificationManager.updateNotification(ctx, song, true)
                }
            }
        }
    }

    /**
     * Halts both engines and clears the media items but keeps the player instance, queue and
     * history; release is what frees the player.
     */
    fun stop(context: Context? = null) {
        stopPositionTracking()
        com.miritro.app.player.YouTubeAudioEngine.stop()
        exoPlayer?.stop()
        exoPlayer?.clearMediaItems()
        currentSong = null
        isPlaying = false
        isPlayerVisible = false
        (context ?: appContext)?.let { ctx ->
            MusicNotificationManager.cancelNotification(ctx)
        }
    }

    fun seekTo(positionMs: Long) {
        // Set before the seek so the UI shows the new position before the next progress update
        // arrives.
        currentPositionMs = positionMs
        if (com.miritro.app.player.YouTubeAudioEngine.isEngineActive()) {
            com.miritro.app.player.YouTubeAudioEngine.seekTo(positionMs)
        } else {
            exoPlayer?.seekTo(positionMs)
        }
    }

    // ── ENGINE CALLBACKS ──────────────────────────────────────────────────────
    fun onEnginePlaybackStateChanged(playing: Boolean) {
        isPlaying = playing
        appContext?.let { ctx ->
            currentSong?.let { song ->
                MusicNotificationManager.updateNotification(ctx, song, playing)
            }
        }
    }

    fun onEngineProgressUpdate(curMs: Long, durMs: Long) {
        currentPositionMs = curMs
        // Reported durations of 1000 ms or less are ignored, so an engine that has not yet
        // reported a length does not replace the last known duration.
        if (durMs > 1000L) {
            durationMs = durMs
        }
    }

    /**
     * Moves on to the next song, subject to playNext's 500 ms throttle; nothing happens when
     * appContext has not been set.
     */
    fun onEngineError(code: Int) {
        Log.e("MusicPlayerManager", "YouTubeAudioEngine error code: $code")
        // Automatically play the next song in the queue on engine errors
        appContext?.let { ctx ->
            playNext(ctx)
        }
    }

    // ── QUEUE CONTROLS ─────────────────────────────────────────────────────────

    fun playNext(context: Context? = null) {
        if (queue.isEmpty()) return
        
        val now = System.currentTimeMillis()
        // For example, a second call 300 ms after an accepted skip returns here without changing
        // lastSkipTimestamp.
        if (now - lastSkipTimestamp < 500) {
            Log.d("MusicPlayerManager", "Throttling rapid playNext call")
            return
        }
        lastSkipTimestamp = now

        // ── DYNAMIC QUEUE GROWTH ──
        // When 3 or fewer unplayed tracks are left in the queue,
        // expand it with up to 15 backfill tracks
        val current = currentSong
        if (current != null) {
            // For example, a queue of 10 with 7 songs played plus the current one leaves 2
            // unplayed. Since 2 is 3 or fewer, up to 15 backfill songs that are not already in the
            // queue are appended at the end.
            val unplayedCount = queue.count { it.id !in playedSongIds && it.id != current.id }
            if (unplayedCount <= 3) {
                val queueIds = queue.map { it.id }.toSet()
                val backfill = com.miritro.app.player.DynamicAlbumManager.getBackfillSongs(current, queueIds, 15)
                for (s in backfill) {
                    if (queue.none { it.id == s.id }) {
                        queue.add(s)
                    }
                }
            }
        }

        // Is -1 when the current song is not in the queue; the sequential branch then falls
        // through to the unplayed list.
        val currentIndex = queue.indexOfFirst { it.id == currentSong?.id }
        
        // History-aware rotation to prevent loops
        val unplayed = queue.filter { it.id !in playedSongIds && it.id != currentSong?.id }
        
        // Shuffle picks at random among the unplayed songs. Once every song has been played, the
        // history is reset to hold only the current song and any other song is picked.
        val nextSong = if (isShuffle) {
            if (unplayed.isNotEmpty()) {
                unplayed.random()
            } else {
                // All played, refresh history gracefully
                playedSongIds.clear()
                currentSong?.let { playedSongIds.add(it.id) }
                val others = queue.filter { it.id != currentSong?.id }
                others.randomOrNull() ?: queue.firstOrNull()
            }
        } else {
            // Sequential order ignores playedSongIds while a next index exists; the unplayed list
            // is consulted only past the end of the queue.
            if (currentIndex != -1 && currentIndex + 1 < queue.size) {
                queue[currentIndex + 1]
            } else {
                // At end of queue, pick unplayed or restart queue
                if (unplayed.isNotEmpty()) {
                    unplayed.first()
                } else {
                    playedSongIds.clear()
                    currentSong?.let { playedSongIds.add(it.id) }
                    queue.firstOrNull { it.id != currentSong?.id } ?: queue.firstOrNull()
                }
            }
        }

        // Accepts the chosen song unless it is the current one in a queue of more than one song; a
        // one-song queue replays itself. Otherwise the first song that is not current is used.
        if (nextSong != null && (nextSong.id != currentSong?.id || queue.size <= 1)) {
            (context ?: appContext)?.let { ctx ->
                playSong(ctx, nextSong, queue, isNewQueue = false)
            }
        } else if (queue.isNotEmpty()) {
            val fallback = queue.firstOrNull { it.id != currentSong?.id }
            if (fallback != null) {
                (context ?: appContext)?.let { ctx ->
                    playSong(ctx, fallback, queue, isNewQueue = false)
                }
            }
        }
    }

    fun playPrevious(context: Context? = null) {
        if (queue.isEmpty()) return
        
        val now = System.currentTimeMillis()
        if (now - lastSkipTimestamp < 500) return
        lastSkipTimestamp = now

        // After more than 3 s of play the current song restarts instead. The skip timestamp has
        // already been updated, so this also counts toward the throttle.
        if (currentPositionMs > 3000) {
            seekTo(0)
            return
        }

        val currentIndex = queue.indexOfFirst { it.id == currentSong?.id }
        // At the head of the queue, or when the current song is not found, it wraps to the last
        // song that is not current.
        val prevSong = if (currentIndex <= 0) {
            queue.lastOrNull { it.id != currentSong?.id } ?: queue.lastOrNull()
        } else {
            queue[currentIndex - 1]
        }

        if (prevSong != null) {
            (context ?: appContext)?.let { ctx ->
                playSong(ctx, prevSong, queue, isNewQueue = false)
            }
        }
    }

    fun toggleShuffle() {
        isShuffle = !isShuffle
    }

    fun toggleRepeat() {
        isRepeat = !isRepeat
        // REPEAT_MODE_ONE loops only the current ExoPlayer item; YouTubeAudioEngine is not told
        // about the change.
        exoPlayer?.repeatMode = if (isRepeat) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    /**
     * Liking also adds the song to the playlist (with its toast), but unliking leaves the playlist
     * as it is. Preferences are saved here only when a context is passed, although addToPlaylist
     * saves as well.
     */
    fun toggleLike(song: SongItem, context: Context? = null) {
        if (likedSongIds.contains(song.id)) {
            likedSongIds.remove(song.id)
        } else {
            likedSongIds.add(song.id)
            // Also add to the dedicated Playlist List automatically for convenience
            val ctx = context ?: appContext ?: return
            addToPlaylist(ctx, song)
        }
        if (context != null) savePreferences(context)
    }

    fun isSongLiked(songId: String): Boolean {
        return likedSongIds.contains(songId)
    }

    /**
     * Keeps http(s) URLs as they are and prefixes "/static/..." paths with the backend base.
     * Anything else, including a blank value, maps to the default art under that base.
     */
    fun getResolvedArtworkUrl(song: SongItem): String {
        val raw = song.artworkUrl.trim()
        return if (raw.startsWith("http")) {
            raw
        } else if (raw.startsWith("/static/")) {
            "${com.miritro.app.update.AppUpdateManager.BACKEND_URL}$raw"
        } else {
            "${com.miritro.app.update.AppUpdateManager.BACKEND_URL}/static/miritro_music_art.png"
        }
    }

    /**
     * Lowercases the language but does not trim it, so "Hindi " falls through to the generic
     * artwork.
     */
    fun getDefaultThumbnailRes(song: SongItem): Int {
        return when (song.language.lowercase()) {
            "hindi" -> R.drawable.miritro_thumb_hindi
            "punjabi" -> R.drawable.miritro_thumb_punjabi
            "bhojpuri" -> R.drawable.miritro_thumb_bhojpuri
            else -> R.drawable.miritro_music_art
        }
    }

    internal fun startPositionTracking() {
        progressJob?.cancel()
        progressJob = scope.launch { trackPosition() }
    }

    internal fun stopPositionTracking() {
        progressJob?.cancel()
        progressJob = null
    }

    /**
     * New entries go to the front. A duplicate id shows a toast and returns without saving.
     */
    fun addToPlaylist(context: Context, song: SongItem) {
        if (playlistSongs.any { it.id == song.id }) {
            Toast.makeText(context, "Already in Playlist", Toast.LENGTH_SHORT).show()
            return
        }
        playlistSongs.add(0, song)
        savePreferences(context)
        Toast.makeText(context, "Added \"${song.title}\" to Playlist", Toast.LENGTH_SHORT).show()
    }

    fun removeFromPlaylist(context: Context, songId: String) {
        playlistSongs.removeAll { it.id == songId }
        savePreferences(context)
        Toast.makeText(context, "Removed from Playlist", Toast.LENGTH_SHORT).show()
    }

    fun isSongInPlaylist(songId: String): Boolean {
        return playlistSongs.any { it.id == songId }
    }

    /**
     * Moves the song to the front instead of adding a second copy. When a 101st entry appears, the
     * oldest one is dropped to stay at 100.
     */
    fun addToHistory(context: Context, song: SongItem) {
        musicHistory.removeAll { it.id == song.id }
        musicHistory.add(0, song)
        if (musicHistory.size > 100) musicHistory.removeLastOrNull()

        addToContinueListening(context, song)
        savePreferences(context)
    }

    fun deleteHistoryItem(context: Context, songId: String) {
        musicHistory.removeAll { it.id == songId }
        continueListening.removeAll { it.id == songId }
        savePreferences(context)
        Toast.makeText(context, "Removed from History", Toast.LENGTH_SHORT).show()
    }

    fun clearMusicHistory(context: Context) {
        musicHistory.clear()
        continueListening.clear()
        savePreferences(context)
        Toast.makeText(context, "Listening History Cleared", Toast.LENGTH_SHORT).show()
    }

    /**
     * Keeps the same move-to-front rule as the history, with a cap of 20.
     */
    private fun addToContinueListening(context: Context, song: SongItem) {
        continueListening.removeAll { it.id == song.id }
        continueListening.add(0, song)
        if (continueListening.size > 20) continueListening.removeLastOrNull()
        savePreferences(context)
    }

    // ── SharedPreferences serialization ────────────────────────────────────────

    private fun songToJson(song: SongItem): JSONObject {
        // The keys must match the ones jsonToSong reads, or saved songs come back with default
        // values.
        return JSONObject().apply {
            put("id", song.id)
            put("title", song.title)
            put("artist", song.artist)
            put("album", song.album)
            put("duration", song.duration)
            put("duration_seconds", song.durationSeconds)
            put("language", song.language)
            put("artwork_url", song.artworkUrl)
            put("stream_url", song.streamUrl)
            put("quality", song.quality)
            put("is_vip", song.isVip)
            put("views_count", song.viewsCount)
            put("source", song.source)
            put("video_id", song.videoId)
        }
    }

    /**
     * A missing key falls back to the default given here; fields read without a default become an
     * empty string.
     */
    private fun jsonToSong(obj: JSONObject): SongItem {
        return SongItem(
            id = obj.optString("id"),
            title = obj.optString("title"),
            artist = obj.optString("artist"),
            album = obj.optString("album", "Original Soundtrack"),
            duration = obj.optString("duration", "03:30"),
            durationSeconds = obj.optInt("duration_seconds", 210),
            language = obj.optString("language", "Hindi"),
            artworkUrl = obj.optString("artwork_url"),
            streamUrl = obj.optString("stream_url"),
            quality = obj.optString("quality", "320kbps Lossless"),
            isVip = obj.optBoolean("is_vip", true),
            viewsCount = obj.optString("views_count"),
            source = obj.optString("source", "studio_master"),
            videoId = obj.optString("video_id")
        )
    }

    /**
     * Takes snapshots of the lists with toList and writes them on the IO dispatcher; apply then
     * commits to disk asynchronously. Any exception is swallowed, so a failed save leaves the last
     * stored values in place. continueListening is not written.
     */
    private fun savePreferences(context: Context) {
        // Offload serialization and disk I/O to the IO dispatcher
        scope.launch(Dispatchers.IO) {
            try {
                val playlistArr = JSONArray()
                for (s in playlistSongs.toList()) {
                    playlistArr.put(songToJson(s))
                }
                val historyArr = JSONArray()
                for (s in musicHistory.toList()) {
                    historyArr.put(songToJson(s))
                }
                context.getSharedPreferences("miritro_music_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet("liked_songs", likedSongIds.toSet())
                    .putString("playlist_json", playlistArr.toString())
                    .putString("history_json", historyArr.toString())
                    .apply()
            } catch (e: Exception) {
                // Ignored
            }
        }
    }

    /**
     * An absent or empty stored value leaves the matching in-memory list untouched. Each JSONArray
     * is parsed before its list is cleared, so bad JSON throws and leaves that list, and the
     * sections that follow it, unchanged, while sections loaded earlier stay loaded.
     */
    private fun loadPreferences(context: Context) {
        try {
            val prefs = context.getSharedPreferences("miritro_music_prefs", Context.MODE_PRIVATE)
            
            // 1. Liked Songs IDs
            val likedSet = prefs.getStringSet("liked_songs", emptySet())
            if (!likedSet.isNullOrEmpty()) {
                likedSongIds.clear()
                likedSongIds.addAll(likedSet)
            }

            // 2. User Playlist
            val playlistStr = prefs.getString("playlist_json", null)
            if (!playlistStr.isNullOrBlank()) {
                val arr = JSONArray(playlistStr)
                playlistSongs.clear()
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    playlistSongs.add(jsonToSong(obj))
                }
            }

            // 3. Playback History
            val historyStr = prefs.getString("history_json", null)
            if (!historyStr.isNullOrBlank()) {
                val arr = JSONArray(historyStr)
                musicHistory.clear()
                continueListening.clear()
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    val s = jsonToSong(obj)
                    musicHistory.add(s)
                    // The first 20 saved history entries, which are the newest, rebuild
                    // continueListening within its normal cap.
                    if (continueListening.size < 20) {
                        continueListening.add(s)
                    }
                }
            }
        } catch (e: Exception) {
            // Ignored
        }
    }

    /**
     * Nulls the player, so a later initialize builds a new one and loads the preferences again.
     */
    fun release() {
        stopPositionTracking()
        appContext?.let { ctx ->
            MusicNotificationManager.cancelNotification(ctx)
        }
        AudioEffectsManager.releaseEffects()
        exoPlayer?.release()
        exoPlayer = null
    }
}
