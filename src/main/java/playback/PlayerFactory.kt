/*
 * Creates ExoPlayer instances that differ only in buffer sizes and turns URLs into MediaItems with
 * a MIME type where one can be chosen. Both creators go through buildPlayer, which puts an HTTP
 * source with fixed timeouts under a shared disk cache, or uses it directly when the cache cannot
 * be opened. The cache is built lazily and then reused.
 */
package playback

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.cast.StreamFormat
import com.syrilia.Bridge
import com.miritro.app.cast.StreamUtils
import java.io.File

object PlayerFactory {
    /**
     * Set by the first successful getCache and reused by all later calls.
     */
    private var cache: SimpleCache? = null
    private fun buildPlayer(
        context: Context,
        minBufferMs: Int,
        maxBufferMs: Int,
        bufferForPlaybackMs: Int,
        rebufferMs: Int
    ): ExoPlayer {
        val app = context.applicationContext
        val httpFactory = DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(15_000)
            .setReadTimeoutMs(45_000)
            .setAllowCrossProtocolRedirects(true)
            .setUserAgent("Mozilla/5.0 (Android) AppleWebKit/537.36 MiriTroPlayer/3")
        val upstream = DefaultDataSource.Factory(app, httpFactory)
        // A request with its own key uses it; otherwise the cache key is the URI after
        // StreamUtils.removeSignatureParams. FLAG_IGNORE_CACHE_ON_ERROR makes a request bypass the
        // cache after a cache error instead of failing.
        val source = getCache(app)?.let { cache ->
            DefaultMediaSourceFactory(
                CacheDataSource.Factory()
                    .setCache(cache)
                    .setUpstreamDataSourceFactory(upstream)
                    .setCacheKeyFactory { dataSpec ->
                        dataSpec.key ?: StreamUtils.removeSignatureParams(dataSpec.uri.toString())
                    }
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            )
        } ?: DefaultMediaSourceFactory(upstream)
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, rebufferMs)
            .build()
        return ExoPlayer.Builder(app)
            .setMediaSourceFactory(source)
            .setLoadControl(loadControl)
            .build()
            .also(Bridge::track)
    }

    /**
     * Checks the field without a lock, then again inside synchronized, so one SimpleCache is
     * built; any exception, such as SimpleCache refusing a folder already in use, yields null.
     * Eviction starts past 100 MiB.
     */
    private fun getCache(context: Context): SimpleCache? {
        cache?.let { return it }
        return runCatching {
            val dir = File(context.cacheDir, "exo_video_cache").also { it.mkdirs() }
            synchronized(this) {
                cache ?: SimpleCache(
                    dir,
                    LeastRecentlyUsedCacheEvictor(100L * 1024L * 1024L),
                    StandaloneDatabaseProvider(context)
                ).also { cache = it }
            }
        }.getOrNull()
    }

    /**
     * Buffers 20 s to 60 s, starts after 1.5 s and resumes after 3 s of rebuffering.
     */
    fun createPlayer(context: Context): ExoPlayer =
        buildPlayer(context, 20_000, 60_000, 1_500, 3_000)

    /**
     * Smaller buffers: 5 s to 20 s, 0.5 s to start, 1.2 s after a rebuffer.
     */
    fun createShortBufferPlayer(context: Context): ExoPlayer =
        buildPlayer(context, 5_000, 20_000, 500, 1_200)

    fun normalizeUrl(url: String): String = StreamUtils.normalizeUrl(url)

    /**
     * HLS detection wins; otherwise the extension of the lowercased path without query or fragment
     * decides, e.g. "/a/Video.MP4?t=1" yields VIDEO_MP4, and unknown extensions leave the MIME
     * type unset.
     */
    fun toMediaItem(url: String): MediaItem {
        val safeUrl = normalizeUrl(url)
        val path = safeUrl.substringBefore('?').substringBefore('#').lowercase()
        val builder = MediaItem.Builder().setUri(Uri.parse(safeUrl))
        when {
            StreamUtils.classifyStreamType(safeUrl) in setOf(StreamFormat.HLS, StreamFormat.DISGUISED_HLS) ->
                builder.setMimeType(MimeTypes.APPLICATION_M3U8)
            path.endsWith(".mpd") -> builder.setMimeType(MimeTypes.APPLICATION_MPD)
            path.endsWith(".mp4") -> builder.setMimeType(MimeTypes.VIDEO_MP4)
            path.endsWith(".mkv") -> builder.setMimeType(MimeTypes.VIDEO_MATROSKA)
            path.endsWith(".webm") -> builder.setMimeType(MimeTypes.VIDEO_WEBM)
        }
        return builder.build()
    }
}
