package app.cast

import a7.j_2

import android.net.Uri

import androidx.media3.exoplayer.hls.HlsMediaSource

import d6.a0_2

import j6.b_2
import j6.g_2
import j6.k_2

import java.io.IOException
import java.net.URL
import java.util.Locale

import kotlin.math.min

import org.json.JSONObject

import app.bratetor.PeerSegmentCache

import w6.d0_2

object PlaylistSourceFactory {

    /**
     * These URIs are never fetched. The data source finds them as keys in the playlists map, and
     * manifestUri is the entry the media item points at.
     */
    private const val manifestUri = "aesfmp4://manifest.m3u8"
    private const val videoUri = "aesfmp4://video.m3u8"
    private fun audioUri(i: Int) = "aesfmp4://audio$i.m3u8"
    private fun subUri(i: Int) = "aesfmp4://sub$i.m3u8"

    /**
     * Resolves relative hrefs against the config's directory, while an absolute href replaces the
     * parent entirely. If URL parsing throws, the two strings are simply concatenated.
     */
    private fun resolveUrl(parentUrl: String, relative: String): String = try {
        URL(URL(parentUrl), relative).toString()
    } catch (e: Exception) {
        parentUrl + relative
    }

    /**
     * perPage becomes the target duration (default 30) and each results entry becomes one segment
     * whose EXTINF comes from score (default 30.0). The score is formatted in Locale.US, so 4.5 is
     * written as "4.500000", never "4,500000". A result without href throws from getString. Empty
     * results still yield a valid playlist that has only the header and ENDLIST.
     */
    private fun buildMediaPlaylist(json: JSONObject, parentUrl: String): ByteArray {
        val perPage = json.optInt("perPage", 30)
        // A JSON null comes back from optString as the text "null", so it counts as absent just
        // like a missing or blank cursor.
        val cursor = json.optString("cursor", "").let { it.takeUnless { c -> c.isNullOrBlank() || c.equals("null", true) } }
        val sb = StringBuilder().apply {
            appendLine("#EXTM3U")
            appendLine("#EXT-X-VERSION:7")
            append("#EXT-X-TARGETDURATION:").appendLine(perPage)
            appendLine("#EXT-X-MEDIA-SEQUENCE:0")
            appendLine("#EXT-X-INDEPENDENT-SEGMENTS")
            // The whole chained expression belongs to the if, so the init-segment line is written
            // only when a cursor exists.
            if (cursor != null) append("#EXT-X-MAP:URI=\"")
                .append(resolveUrl(parentUrl, cursor)).appendLine("\"")
            val results = json.optJSONArray("results") ?: org.json.JSONArray()
            for (i in 0 until results.length()) {
                val item = results.getJSONObject(i)
                val score = item.optDouble("score", 30.0)
                append("#EXTINF:").append(String.format(Locale.US, "%.6f", score)).appendLine(",")
                appendLine(resolveUrl(parentUrl, item.getString("href")))
            }
            appendLine("#EXT-X-ENDLIST")
        }
        return sb.toString().toByteArray(Charsets.UTF_8)
    }

    private val languageCodes = mapOf(
        1 to "por", 2 to "eng", 3 to "spa", 4 to "jpn", 5 to "fra", 6 to "deu",
        7 to "ita", 8 to "kor", 9 to "rus", 10 to "zho", 11 to "ara",
    )
    private val languageNames = mapOf(
        "por" to "Português", "eng" to "Inglês", "spa" to "Espanhol", "jpn" to "Japonês",
        "fra" to "Francês", "deu" to "Alemão", "ita" to "Italiano", "kor" to "Coreano",
        "rus" to "Russo", "zho" to "Chinês", "ara" to "Árabe", "und" to "Original",
    )
    /**
     * Unknown tags map to "und". For example, tag 7 gives "ita", which is named "Italiano".
     */
    private fun languageCode(tag: Int) = languageCodes[tag] ?: "und"
    private fun languageName(tag: Int, fallback: String) = languageNames[languageCode(tag)] ?: fallback
    /**
     * Quotes are removed because the name sits inside NAME="...".
     */
    private fun stripQuotes(s: String) = s.replace("\"", "")

    // Master playlist with audio and subtitle renditions, each backed by its own media playlist.
    private fun buildMasterPlaylist(json: JSONObject, parentUrl: String, playlists: MutableMap<String, ByteArray>) {
        playlists[videoUri] = buildMediaPlaylist(json, parentUrl)
        val fontes = json.optJSONArray("fontes") ?: org.json.JSONArray()
        val notas = json.optJSONArray("notas") ?: org.json.JSONArray()
        val sb = StringBuilder().apply {
            appendLine("#EXTM3U")
            appendLine("#EXT-X-VERSION:7")
            appendLine("#EXT-X-INDEPENDENT-SEGMENTS")
            for (i in 0 until fontes.length()) {
                val f = fontes.getJSONObject(i)
                // The index i ties the EXT-X-MEDIA URI to the map key. For example, the second
                // fontes entry is stored under and referenced as audio1.
                playlists[audioUri(i)] = buildMediaPlaylist(f, parentUrl)
                val name = stripQuotes(languageName(f.optInt("tag", 0), "Áudio ${i + 1}"))
                append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"").append(name)
                    .append("\",LANGUAGE=\"").append(languageCode(f.optInt("tag", 0))).append("\",DEFAULT=")
                    .append(if (f.optBoolean("def")) "YES" else "NO").append(",AUTOSELECT=YES,URI=\"")
                    .append(audioUri(i)).appendLine("\"")
            }
            for (i in 0 until notas.length()) {
                val n = notas.getJSONObject(i)
                playlists[subUri(i)] = buildMediaPlaylist(n, parentUrl)
                val forced = n.optBoolean("f")
                val name = stripQuotes(languageName(n.optInt("tag", 0), "Legenda ${i + 1}") + if (forced) " (forçada)" else "")
                append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",NAME=\"").append(name)
                    .append("\",LANGUAGE=\"").append(languageCode(n.optInt("tag", 0))).append("\",DEFAULT=")
                    .append(if (n.optBoolean("def")) "YES" else "NO").append(",AUTOSELECT=")
                    .append(if (n.optBoolean("auto")) "YES" else "NO")
                    .append(if (forced) ",FORCED=YES" else "").append(",URI=\"").append(subUri(i)).appendLine("\"")
            }
            // BANDWIDTH and CODECS are fixed values. The AUDIO and SUBTITLES groups are referenced
            // only when at least one rendition of that type was written, since HLS requires each
            // referenced group to exist.
            append("#EXT-X-STREAM-INF:BANDWIDTH=3000000,CODECS=\"avc1.64002a,mp4a.40.2\"")
            if (fontes.length() > 0) append(",AUDIO=\"aud\"")
            if (notas.length() > 0) append(",SUBTITLES=\"sub\"")
            appendLine()
            appendLine(videoUri)
        }
        playlists[manifestUri] = sb.toString().toByteArray(Charsets.UTF_8)
    }

    fun createMediaSource2(configUrl: String, rawKey: String?, cancel: TemplateBlockFetcher.CallCanceller? = null): d0_2 {
        // The config fetch returns bytes directly, so it runs on the calling thread.
        val json = JSONObject(String(TemplateBlockFetcher.fetchBytes(configUrl, cancel, 2), Charsets.UTF_8))
        // Keeps everything through the last '/'. With no slash, lastIndexOf gives -1 and the
        // parent is "".
        val parentUrl = configUrl.substring(0, configUrl.lastIndexOf('/') + 1)
        val playlists = HashMap<String, ByteArray>()

        val hasMaster = json.optInt("version") == 3 || json.optJSONArray("fontes") != null || json.optJSONArray("notas") != null
        if (hasMaster) buildMasterPlaylist(json, parentUrl, playlists)
        else playlists[manifestUri] = buildMediaPlaylist(json, parentUrl)

        // Only the top-level results are registered. A failure here is swallowed and does not stop
        // the source from being built.
        runCatching {
            val results = json.optJSONArray("results") ?: org.json.JSONArray()
            val absoluteUrls = ArrayList<String>(results.length())
            for (i in 0 until results.length()) absoluteUrls.add(PeerSegmentCache.normalizeUrl(resolveUrl(parentUrl, results.getJSONObject(i).getString("href"))))
            PeerSegmentCache.setContent(absoluteUrls, rawKey, configUrl)
        }

        val mediaItem = a0_2.c_2().h(manifestUri).a()
        return HlsMediaSource.Factory(SegmentDataSourceFactory(rawKey, playlists))
            .d(j_2(2))
            .e(mediaItem)
    }

    class SegmentDataSourceFactory(
        private val rawKey: String?,
        private val playlists: Map<String, ByteArray>,
    ) : g_2.a_2 {
        override fun a(): g_2 = SegmentDataSource(rawKey, playlists)
    }

    class SegmentDataSource(
        private val rawKey: String?,
        private val playlists: Map<String, ByteArray>,
    ) : b_2(true) {

        private var uri: Uri? = null
        private var data: ByteArray? = null
        private var pos = 0
        private var remaining = 0
        private var opened = false
        /**
         * Volatile so that a canceller set in a() is visible to a close() made on another thread.
         */
        @Volatile private var cancel: TemplateBlockFetcher.CallCanceller? = null

        override fun a(dataSpec: k_2): Long {
            r(dataSpec)
            uri = dataSpec.a
            val call = TemplateBlockFetcher.CallCanceller()
            cancel = call
            val target = dataSpec.a.toString()
            // Playlists are served from memory; segments are fetched and decrypted.
            val decoded = try {
                // The playlists map is checked first. On a miss, the decode callback splits the
                // encrypted block into iv and payload and decrypts it with rawKey.
                playlists[target] ?: PeerSegmentCache.getSegment(target, 1200L, call, 1) { encrypted ->
                    val env = TemplateBlockFetcher.parseBlock(encrypted)
                    TemplateBlockFetcher.decryptWithKeyOrVault(rawKey, env.iv, env.payload)
                }
            } catch (e: IOException) {
                throw e
            } catch (e: Exception) {
                throw IOException("falha ao obter/decifrar segmento", e)
            } catch (e: Throwable) {
                throw IOException("sem memória/erro ao decifrar segmento", e)
            }
            // If close() cancelled the call during the fetch, the result is discarded.
            if (call.isCancelled) throw IOException("carga de segmento cancelada")
            data = decoded

            // g is used as the start offset and h as the length, with -1 meaning up to the end.
            // For a 1000-byte resource at offset 200: -1 gives 800 bytes, 500 gives 500, and 900
            // is capped to 800. An offset of 1000 gives 0 bytes, while 1001 throws.
            val offset = dataSpec.g.toInt()
            if (offset < 0 || offset > decoded.size) throw IOException("posição fora do segmento")
            pos = offset
            val requested = dataSpec.h
            remaining = if (requested == -1L) decoded.size - offset
                        else min(requested, (decoded.size - offset).toLong()).toInt()
            s(dataSpec)
            opened = true
            return remaining.toLong()
        }

        /**
         * Returns 0 for a zero-length request and -1 once the window is used up. It never copies
         * past remaining.
         */
        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (length == 0) return 0
            if (remaining == 0) return -1
            val local = data ?: return -1
            val count = min(length, remaining)
            System.arraycopy(local, pos, buffer, offset, count)
            pos += count
            remaining -= count
            p(count)
            return count
        }

        override fun c(): Uri? = uri

        /**
         * Cancels any fetch still running and drops the buffer. The opened flag makes q() run only
         * once, and only after an open that succeeded.
         */
        override fun close() {
            cancel?.cancel()
            cancel = null
            data = null
            uri = null
            pos = 0
            remaining = 0
            if (opened) {
                opened = false
                q()
            }
        }
    }
}
