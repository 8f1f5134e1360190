/*
 * Casts a title from the phone to a TV web browser. A pairing link or six-character code is
 * claimed over a signaling socket, then a WebRTC peer connection with two ordered data channels is
 * negotiated, and the video reaches the TV as binary chunks produced by a local HLS proxy. Compose
 * state fields expose the request, connection and player status to the UI, and socket, WebRTC and
 * data-channel callbacks update them through runOnMain. A shared lock guards the socket, peer
 * connection, ICE queue, proxy and local server. A generation counter lets background preparation
 * threads discard results that a teardown or episode switch has overtaken, while progress is saved
 * and synced as the TV reports playback state.
 */
package app.webcast

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.auth2.ApiClient
import app.auth2.SessionManager
import com.syrilia.NativeApi
import com.miritro.app.cast.ExternalCastForegroundService
import com.miritro.app.cast.StreamUtils
import com.miritro.app.domain.sync.WatchSyncManager
import mo.a_2
import mo.b_2
import mo.e_2
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import playback.ContinueWatchingItem
import playback.PlaybackCache
import playback.PlaybackKeys
import playback.PlaybackPositionStore
import playback.PlayerEpisodeItem
import playback.formatLabel
import app.cast.LocalCastServer
import app.cast.StreamFormat
import java.nio.ByteBuffer
import kotlin.concurrent.thread
import kotlin.math.roundToInt

internal object WebcastManager {
    /**
     * A cast starts IDLE, becomes CONNECTING while pairing and negotiating, and becomes CASTING
     * once the TV first reports playing, paused or buffering. Failures and remote endings return
     * it to IDLE.
     */
    enum class CastState { IDLE, CONNECTING, CASTING }

    /**
     * Holds everything needed to load one title on the TV. episodeIndex indexes episodes, and -1
     * means there is no episode context, so current, next and previous all resolve to null.
     */
    data class Request(
        val url: String,
        val title: String,
        val subtitle: String? = null,
        val posterUrl: String? = null,
        val backdropUrl: String? = null,
        val startMs: Long = 0L,
        val episodes: List<PlayerEpisodeItem> = emptyList(),
        val episodeIndex: Int = -1,
        val tmdbId: String? = null,
        val contentType: String? = null,
        val historyPosterUrl: String? = null,
        val year: String? = null,
    ) {
        /**
         * Example: with three episodes and episodeIndex 2, currentEpisode is the third one,
         * nextEpisode is null because index 3 is out of range, and previousEpisode is the second.
         * At index 0 there is no previous episode.
         */
        val currentEpisode: PlayerEpisodeItem? get() = episodes.getOrNull(episodeIndex)
        val nextEpisode: PlayerEpisodeItem? get() = if (episodeIndex >= 0) episodes.getOrNull(episodeIndex + 1) else null
        val previousEpisode: PlayerEpisodeItem? get() = if (episodeIndex > 0) episodes.getOrNull(episodeIndex - 1) else null
    }

    /**
     * Set only by requestCast (while IDLE) and switchEpisode. Nothing here clears it, so it keeps
     * the last title after a cast ends.
     */
    var request: Request? by mutableStateOf(null)
        private set
    var sheetOpen by mutableStateOf(false)
        private set
    var castState by mutableStateOf(CastState.IDLE)
        private set
    var statusMessage: String? by mutableStateOf(null)
        private set
    var browserLabel: String? by mutableStateOf(null)
        private set
    /**
     * The TV's last reported player state. Values compared here include "playing", "paused",
     * "buffering" and "ended", and "error" is set locally. It is reset to "loading" on connect and
     * on each episode switch.
     */
    var playerState by mutableStateOf("loading")
        private set
    var positionMs by mutableLongStateOf(0L)
        private set
    var durationMs by mutableLongStateOf(0L)
        private set
    var volume by mutableFloatStateOf(1f)
        private set
    var muted by mutableStateOf(false)
        private set

    /**
     * True while an episode switch is preparing. State messages from the TV are ignored meanwhile,
     * so the old episode's position cannot overwrite the new resume point.
     */
    var loading by mutableStateOf(false)
        private set

    /**
     * The application context taken at connect time. prepareSession, progress saving and the
     * foreground service depend on it, and teardown does not clear it.
     */
    private var appContext: Context? = null
    private var socket: e_2? = null
    private var peerConnection: PeerConnection? = null
    private var mediaChannel: DataChannel? = null
    private var controlChannel: DataChannel? = null
    private var bridge: LocalHlsProxy? = null
    private var server: LocalCastServer? = null
    private var sessionId: String? = null
    /**
     * The path the TV is told to load. Each prepared session replaces it with either a local
     * playlist path or the remote upstream's entry path.
     */
    private var entryPath = "/play.m3u8"
    /**
     * Stays false until the remote answer has been applied. Remote ICE candidates received before
     * that are kept in pendingIceCandidates.
     */
    private var iceReady = false
    private val pendingIceCandidates = mutableListOf<IceCandidate>()
    /**
     * Records the time of the last local volume or mute change. TV volume reports arriving within
     * 1500 ms of it are ignored, so the local value is not overwritten by a stale report.
     */
    @Volatile private var lastVolumeChangeMs = 0L
    /**
     * Throttle timestamp for persistProgress. Unforced saves made less than 10 s after the
     * previous save are dropped.
     */
    private var lastProgressSaveMs = 0L
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guards socket, peerConnection, iceReady, pendingIceCandidates, bridge and server, which are
     * touched from socket, WebRTC and worker threads.
     */
    private val lock = Any()

    // Bumped on every teardown or episode switch so stale background work can bail out.
    @Volatile private var requestGeneration = 0

    /**
     * Base SDP observer that only logs failures. Subclasses override the success callback they
     * need.
     */
    private open class SdpLogObserver : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) = Unit
        override fun onSetSuccess() = Unit
        override fun onCreateFailure(error: String?) { Log.w("Webcast", "SDP create: $error") }
        override fun onSetFailure(error: String?) { Log.w("Webcast", "SDP set: $error") }
    }

    // Once the answer is applied, queued remote candidates can be added.
    private class AnswerObserver(private val connection: PeerConnection) : SdpLogObserver() {
        /**
         * Sets iceReady and drains the queue in one locked step. A candidate arriving at the same
         * time is therefore either queued before the drain or added directly afterwards, and is
         * never lost. addIceCandidate itself runs outside the lock.
         */
        override fun onSetSuccess() {
            val flush = synchronized(lock) {
                iceReady = true
                pendingIceCandidates.toList().also { pendingIceCandidates.clear() }
            }
            flush.forEach(connection::addIceCandidate)
        }
    }

    /**
     * One prepared stream: the proxy that feeds the media channel, an optional local server used
     * only for locally served formats, and the playlist path the TV should request.
     */
    private class CastSession(
        val bridge: LocalHlsProxy,
        val server: LocalCastServer?,
        val entryPath: String,
    ) {
        /**
         * The proxy is closed right away. The server shutdown runs on its own thread, so callers
         * that hold the lock are not blocked by it.
         */
        fun stop() {
            bridge.close()
            val localServer = server ?: return
            thread(name = "webcast-drop") {
                runCatching { localServer.shutdown() }
            }
        }
    }

    /**
     * While a cast is active, the sheet reopens on the current request instead of replacing it. A
     * new request is taken only when IDLE, and taking it also clears any old status message.
     */
    fun requestCast(req: Request) {
        if (castState == CastState.IDLE) {
            request = req
            statusMessage = null
        }
        sheetOpen = true
    }

    fun hideSheet() {
        sheetOpen = false
    }

    /**
     * Only progressive files are rejected. Every other detected format can be served to the TV as
     * HLS by prepareSession.
     */
    fun isBrowserPlayable(url: String): Boolean = StreamUtils.detectFormat(url) != StreamFormat.PROGRESSIVE

    /**
     * Checks the input, the stream format and the login in that order, setting statusMessage and
     * returning on the first failure. It then tears down any old cast, prepares the new stream on
     * a worker thread and opens the socket only after that succeeds.
     */
    fun connectWithCode(ctx: Context, scannedOrCode: String) {
        val req = request ?: return
        val input = scannedOrCode.trim()
        val token = Regex("""^https://(www\.)?tvpair\.example/p/([A-Za-z0-9_-]{16,64})$""")
            .find(input)?.groupValues?.get(2)
        // Typed codes are normalized, so " ab-12 c3 " becomes "AB12C3", which has six characters
        // and is accepted. Anything that is not exactly six letters or digits after stripping
        // becomes null.
        val code = if (token == null) {
            input.uppercase().replace(Regex("[^A-Z0-9]"), "").takeIf { it.length == 6 }
        } else null
        if (token == null && code == null) {
            statusMessage = "Esse código não é do tvpair.example."
            return
        }
        if (!isBrowserPlayable(req.url)) {
            statusMessage = "Este título ainda não pode ser transmitido pelo navegador."
            return
        }
        if (!SessionManager.isLoggedIn()) {
            statusMessage = "Entre na sua conta para transmitir."
            return
        }
        appContext = ctx.applicationContext
        // The TV is not notified because the old session is being replaced. Teardown also bumps
        // requestGeneration, so the value captured below belongs to this connect attempt only.
        teardown(notifyTv = false)
        castState = CastState.CONNECTING
        statusMessage = null
        playerState = "loading"
        val generation = requestGeneration
        thread(name = "webcast-start") {
            try {
                val session = prepareSession(req)
                // If a stop, a failure or a newer connect bumped the generation during
                // preparation, the freshly built session is stopped and nothing is published or
                // opened.
                synchronized(lock) {
                    if (generation != requestGeneration) {
                        session.stop()
                        return@thread
                    }
                    bridge = session.bridge
                    server = session.server
                    entryPath = session.entryPath
                }
                // The foreground service is started with the title before signaling begins, and
                // teardown stops it.
                appContext?.let { ExternalCastForegroundService.start(it, req.title) }
                openSocket(token = token, code = code)
            } catch (error: Exception) {
                Log.w("Webcast", "falha ao preparar: ${StreamUtils.describeErrorChain(error)}")
                // Errors from an overtaken attempt are only logged, so a stale failure cannot
                // reset a newer session's state.
                if (generation == requestGeneration) failWith("Não foi possível preparar o vídeo agora. Tente de novo.")
            }
        }
    }

    /**
     * A final forced progress save is made only if playback actually reached CASTING. The state
     * reset is posted to the main thread after teardown has already run.
     */
    fun stopCasting() {
        if (castState == CastState.CASTING) {
            val req = request
            if (req != null) {
                persistProgress(req, positionMs, durationMs, force = true)
            }
        }
        teardown(notifyTv = true)
        runOnMain { resetState() }
    }

    /**
     * Both skip methods act only when the neighboring episode exists. switchEpisode also requires
     * CASTING, so calls made while connecting do nothing.
     */
    fun skipPrevious() {
        val req = request
        if (req != null && req.previousEpisode != null) {
            switchEpisode(req, req.episodeIndex - 1)
        }
    }

    fun skipNext() {
        val req = request
        if (req != null && req.nextEpisode != null) {
            switchEpisode(req, req.episodeIndex + 1)
        }
    }

    /**
     * Moves an active cast to another episode without renegotiating WebRTC. The existing channels
     * stay open, and only the proxy, local server and entry path are swapped before a new load
     * command is sent.
     */
    private fun switchEpisode(req: Request, index: Int) {
        if (castState != CastState.CASTING) return
        val episode = req.episodes.getOrNull(index) ?: return
        if (!isBrowserPlayable(episode.url)) {
            statusMessage = "Esse episódio ainda não pode ser transmitido pelo navegador."
            return
        }
        val context = appContext ?: return
        val tmdbId = req.tmdbId
        // The resume position comes from the stored series key, and only when a tmdbId exists. A
        // lookup failure or a missing id starts the episode at 0.
        val key = if (tmdbId != null) PlaybackKeys.seriesKey(tmdbId, episode.seasonNumber, episode.episodeNumber) else null
        val resume = if (key != null) {
            runCatching { PlaybackPositionStore(context).getPosition(key) }.getOrDefault(0L)
        } else 0L
        // The poster falls back from the episode still to the backdrop and then to the title
        // poster.
        val nextSession = req.copy(
            url = episode.url,
            subtitle = episodeTitle(episode),
            posterUrl = episode.stillUrl ?: req.backdropUrl ?: req.posterUrl,
            startMs = resume,
            episodeIndex = index,
        )
        // The outgoing episode's progress is saved against the old request before request is
        // replaced below.
        persistProgress(req, positionMs, durationMs, force = true)

        // Incrementing here invalidates any earlier switch still preparing. Setting loading makes
        // the control observer ignore TV state until the swap is finished.
        val generation = ++requestGeneration
        loading = true
        statusMessage = null
        playerState = "loading"
        positionMs = resume
        durationMs = 0
        request = nextSession
        // The TV is paused on the old stream while the new one is being prepared.
        sendJson(JSONObject().put("t", "pause"))

        thread(name = "webcast-switch") {
            try {
                val session = prepareSession(nextSession)
                val beforeSwap: LocalHlsProxy?
                val oldServer: LocalCastServer?
                synchronized(lock) {
                    // A null control channel means the cast was torn down during preparation, so
                    // the new session is discarded exactly as for a stale generation.
                    if (generation != requestGeneration || controlChannel == null) {
                        session.stop()
                        return@thread
                    }
                    beforeSwap = bridge
                    oldServer = server
                    bridge = session.bridge
                    server = session.server
                    entryPath = session.entryPath
                }
                // The old proxy and server are released outside the lock, and the server shuts
                // down on a separate thread.
                beforeSwap?.close()
                if (oldServer != null) {
                    thread(name = "webcast-old") { runCatching { oldServer.shutdown() } }
                }
                ExternalCastForegroundService.start(context, nextSession.title)
                // Sent after entryPath was updated under the lock, so the TV loads the new
                // playlist at the new startMs.
                sendLoadCommand()
                runOnMain { if (generation == requestGeneration) loading = false }
            } catch (error: Exception) {
                Log.w("Webcast", "falha ao trocar episódio: ${StreamUtils.describeErrorChain(error)}")
                runOnMain {
                    if (generation == requestGeneration) {
                        loading = false
                        statusMessage = "Não foi possível abrir esse episódio. Tente de novo."
                    }
                }
            }
        }
    }

    /**
     * Changes the volume in steps of 0.05. When muted, lowering does nothing and raising unmutes
     * at the current level but at no less than 0.05, so a muted level of 0 goes to 0.05. Unmuted,
     * raising from 0.5 gives 0.55.
     */
    fun adjustVolume(up: Boolean) {
        if (muted && !up) return
        changeVolume(if (muted) volume.coerceAtLeast(0.05f) else volume + if (up) 0.05f else -0.05f)
    }

    fun toggleMute() {
        lastVolumeChangeMs = System.currentTimeMillis()
        muted = !muted
        sendJson(JSONObject().put("t", "mute").put("on", muted))
    }

    /**
     * Clamps the value to the range 0 to 1 and rounds it to two decimals, so 0.537 becomes 53.7,
     * then 54, then 0.54. Any level above zero clears mute, while zero leaves the mute flag as it
     * was.
     */
    fun changeVolume(value: Float) {
        val clamped = (value.coerceIn(0f, 1f) * 100).roundToInt() / 100f
        lastVolumeChangeMs = System.currentTimeMillis()
        volume = clamped
        if (clamped > 0f) muted = false
        sendJson(JSONObject().put("t", "volume").put("v", clamped))
    }

    fun sendPlay() = sendJson(JSONObject().put("t", "play"))

    fun sendPause() = sendJson(JSONObject().put("t", "pause"))

    /**
     * Negative positions are clamped to 0 before being sent.
     */
    fun sendSeek(positionMs: Long) {
        sendJson(JSONObject().put("t", "seek").put("ms", positionMs.coerceAtLeast(0)))
    }

    /**
     * Saves the position locally, reports it to the watch sync and refreshes the continue-watching
     * entry. Unforced calls go through at most once per 10 s. Forced calls (stop, episode switch,
     * pause transition, end) always go through and also flush the sync.
     */
    private fun persistProgress(req: Request, posMs: Long, durMs: Long, force: Boolean) {
        val context = appContext ?: return
        // Nothing is saved until the TV has reported a positive position and a positive duration.
        if (posMs <= 0 || durMs <= 0) return
        val now = System.currentTimeMillis()
        if (!force && now - lastProgressSaveMs < 10_000) return
        lastProgressSaveMs = now
        // Any failure in the store, sync or cache calls is logged by exception class only and does
        // not affect the cast.
        runCatching {
            val episode = req.currentEpisode
            val positionKey = PlaybackKeys.resolveKey(
                tmdbId = req.tmdbId,
                episode = episode,
                currentVideoUrl = req.url,
            )
            PlaybackPositionStore(context).savePosition(positionKey, posMs, durMs)
            WatchSyncManager.updateProgress(
                contentType = req.contentType,
                tmdbId = req.tmdbId,
                season = episode?.seasonNumber,
                episode = episode?.episodeNumber,
                audioOverride = episode?.audioType,
                positionMs = posMs,
                durationMs = durMs,
            )
            val key = PlaybackCache.videoKey(req.url)
            val currentEpisode = episode?.let(::formatLabel) ?: req.subtitle
            val cardPoster = req.historyPosterUrl ?: req.posterUrl
            // progressFraction example: 30,000 ms of 120,000 ms gives 0.25. The value is clamped
            // to the range 0 to 1 in case the position exceeds the duration.
            val item = ContinueWatchingItem(
                key = key,
                videoUrl = req.url,
                tmdbId = req.tmdbId,
                contentType = req.contentType,
                title = req.title,
                subtitle = currentEpisode,
                overview = episode?.overview,
                posterUrl = cardPoster,
                backdropUrl = req.backdropUrl,
                stillUrl = episode?.stillUrl,
                seasonNumber = episode?.seasonNumber,
                episodeNumber = episode?.episodeNumber,
                episodeName = episode?.title,
                audioType = episode?.audioType,
                year = req.year,
                positionMs = posMs,
                durationMs = durMs,
                progressFraction = (posMs.toFloat() / durMs.toFloat()).coerceIn(0f, 1f),
            )
            PlaybackCache.saveAsync(item)
            if (force) WatchSyncManager.flush()
        }.onFailure { error ->
            Log.w("Webcast", "progresso não salvo: ${error.javaClass.simpleName}")
        }
    }

    /**
     * Handles signaling payloads from the TV. An SDP answer is applied through AnswerObserver, and
     * ICE candidates are either added or queued. Payloads that arrive while no peer connection
     * exists are dropped.
     */
    private fun applyRemoteSignal(data: JSONObject) {
        val pc = synchronized(lock) { peerConnection } ?: return
        when (data.optString("type")) {
            "answer" -> pc.setRemoteDescription(
                AnswerObserver(pc),
                SessionDescription(SessionDescription.Type.ANSWER, data.getString("sdp")),
            )
            "ice" -> {
                // A missing sdpMid or index defaults to "0" and 0. A blank candidate string
                // returns from the whole function, so nothing is queued.
                val c = data.optJSONObject("candidate") ?: return
                val candidate = IceCandidate(
                    c.optString("sdpMid", "0"),
                    c.optInt("sdpMLineIndex", 0),
                    c.optString("candidate").ifBlank { return },
                )
                // Candidates that arrive before the answer is applied are queued.
                val ready = synchronized(lock) {
                    iceReady.also { if (!it) pendingIceCandidates += candidate }
                }
                if (ready) pc.addIceCandidate(candidate)
            }
        }
    }

    /**
     * Signal events carry the payload in a "data" object inside the first argument, and anything
     * else is ignored.
     */
    private fun onSignalMessage(args: Array<Any>) {
        (args.getOrNull(0) as? JSONObject)?.optJSONObject("data")?.let(::applyRemoteSignal)
    }

    /**
     * Connects to the "/webcast" namespace of the API base URL using the session token, and fails
     * at once if there is no token. The socket is published under the lock before connecting so
     * that teardown can always find it.
     */
    private fun openSocket(token: String?, code: String?) {
        val sessionToken = SessionManager.getToken() ?: return failWith("Entre na sua conta para transmitir.")
        val options = b_2.a_2().apply {
            b = "/socket.io"
            m = arrayOf("websocket")
            B = true
            s = true
            z = mapOf("role" to "phone", "token" to sessionToken)
        }
        val socket = b_2.a("${ApiClient.getBaseUrl().trimEnd('/')}/webcast", options)
        synchronized(lock) { this.socket = socket }

        // Runs on every connect, including reconnects. Once a session id exists, the session is
        // resumed by that id instead of being claimed again, so a dropped connection does not need
        // a new code.
        socket.e("connect") {
            val sid = sessionId
            if (sid != null) {
                socket.a("webcast:resume", JSONObject().put("sid", sid), a_2 { })
                return@e
            }
            val data = JSONObject().put("device", JSONObject().put("label", deviceLabel()))
            // The claim carries the device label and either the link token or the six-character
            // code, whichever connectWithCode parsed.
            if (token != null) data.put("token", token) else data.put("code", code)
            socket.a("webcast:claim", data, a_2 { ack -> handleCreateResponse(ack.getOrNull(0) as? JSONObject) })
        }
        // Connection errors are fatal only before pairing. Once a session id exists, they do not
        // end the cast here.
        socket.e("connect_error") {
            if (sessionId == null) failWith(NativeApi.text("Não conectou ao MiriTro. Verifique a internet."))
        }
        socket.e("webcast:signal") { args -> onSignalMessage(args) }
        // The remote side ended the session. Local teardown runs without notifying back, and the
        // UI then shows IDLE with a message specific to the reason.
        socket.e("webcast:ended") { args ->
            val reason = (args.getOrNull(0) as? JSONObject)?.optString("reason")
            teardown(notifyTv = false)
            runOnMain {
                castState = CastState.IDLE
                statusMessage = if (reason == "peer_left") "A TV saiu da transmissão." else "Transmissão encerrada."
            }
        }
        socket.z()
    }

    /**
     * Example: manufacturer "acme" and model "X1" give "Acme X1". Longer results are cut to 60
     * characters.
     */
    private fun deviceLabel(): String = (Build.MANUFACTURER.replaceFirstChar { it.uppercase() } + " " + Build.MODEL).take(60)

    /**
     * Handles the claim acknowledgement. A missing or non-ok response maps its error code to a
     * message and fails. Otherwise the session id is stored, the TV's browser label is shown, and
     * peer negotiation starts with the ICE servers the response supplied.
     */
    private fun handleCreateResponse(data: JSONObject?) {
        if (data?.optBoolean("ok") != true) {
            val message = when (data?.optString("error")) {
                "invalid" -> "Código inválido. Confira o que aparece na TV."
                "expired" -> "Código expirado. Atualize a página no navegador da TV."
                "unavailable" -> "Transmissão pelo navegador indisponível no momento."
                "auth" -> "Entre na sua conta para transmitir."
                else -> "Não foi possível conectar à TV."
            }
            failWith(message)
            return
        }
        sessionId = data.getString("sid")
        val tv = data.optJSONObject("tv")
        val caps = tv?.optJSONObject("caps")
        runOnMain { browserLabel = describeBrowserUa(tv?.optString("ua")) }
        // A missing caps object or a missing h264 flag counts as supported, and only an explicit
        // false fails the cast.
        if (caps != null && !caps.optBoolean("h264", true)) {
            failWith("Esse navegador não reproduz este vídeo. Use o Chrome ou o Edge.")
            return
        }
        createPeerConnection2(data.optJSONArray("iceServers"))
    }

    /**
     * Turns a user-agent string into a browser name, followed by " no " and a device name when one
     * is recognized. Strings shorter than 40 characters that do not contain "Mozilla" are returned
     * unchanged.
     */
    private fun describeBrowserUa(ua: String?): String? {
        val raw = ua?.takeIf { it.isNotBlank() } ?: return null
        if (raw.length >= 40 || raw.contains("Mozilla")) {
            // User-agent strings commonly carry other browsers' tokens as well, so the more
            // specific tokens are checked before the more general ones.
            val browser = when {
                raw.contains("Edg/") -> "Edge"
                raw.contains("SamsungBrowser") -> "Samsung Internet"
                raw.contains("Firefox") -> "Firefox"
                raw.contains("Chrome") -> "Chrome"
                raw.contains("Safari") -> "Safari"
                else -> "Navegador"
            }
            // TV platforms are checked before generic OS names, since a TV user-agent can also
            // contain "Linux" or "Android".
            val onDevice = when {
                raw.contains("Tizen") -> "TV Samsung"
                raw.contains("Web0S") || raw.contains("webOS") -> "TV LG"
                raw.contains("Android") && (raw.contains("TV") || raw.contains("AFT")) -> "Android TV"
                raw.contains("Windows") -> "Windows"
                raw.contains("Mac OS") -> "Mac"
                raw.contains("Linux") -> "Linux"
                else -> null
            }
            return if (onDevice != null) "$browser no $onDevice" else browser
        }
        return raw
    }

    /**
     * Builds the peer connection from the server-supplied ICE servers and opens the "media" and
     * "ctl" data channels before creating the offer, so both are part of it. The offer is then
     * sent over the signaling socket.
     */
    private fun createPeerConnection2(iceServers: JSONArray?) {
        val context = appContext ?: return
        val servers = ArrayList<PeerConnection.IceServer>()
        for (index in 0 until (iceServers?.length() ?: 0)) {
            val entry = iceServers?.optJSONObject(index) ?: continue
            // "urls" may be a single string or an array, and entries with neither are skipped. A
            // blank username or credential is left unset.
            val urls = when (val raw = entry.opt("urls")) {
                is JSONArray -> List(raw.length()) { raw.getString(it) }
                is String -> listOf(raw)
                else -> emptyList()
            }
            if (urls.isEmpty()) continue
            val builder = PeerConnection.IceServer.builder(urls)
            entry.optString("username").ifBlank { null }?.let { builder.setUsername(it) }
            entry.optString("credential").ifBlank { null }?.let { builder.setPassword(it) }
            servers += builder.createIceServer()
        }

        val rtcConfig = PeerConnection.RTCConfiguration(servers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        }
        val pc = PeerFactoryHolder.getOrCreate(context).createPeerConnection(rtcConfig, peerObserver)
            ?: return failWith("Falha ao abrir a conexão.")
        // Each new connection starts with ICE not ready and an empty queue, so candidates from an
        // earlier negotiation cannot carry over.
        synchronized(lock) {
            peerConnection = pc
            iceReady = false
            pendingIceCandidates.clear()
        }

        // Both channels are ordered, so media chunks and control messages each arrive in the order
        // they were sent.
        val init = DataChannel.Init().apply { ordered = true }
        val media = pc.createDataChannel("media", init)
        media.registerObserver(mediaObserver(media))
        mediaChannel = media
        val ctl = pc.createDataChannel("ctl", init)
        ctl.registerObserver(controlObserver(ctl))
        controlChannel = ctl

        // The offer is set as the local description and sent immediately. Local ICE candidates
        // follow separately through peerObserver as they are gathered.
        pc.createOffer(object : SdpLogObserver() {
            override fun onCreateSuccess(sdp: SessionDescription) {
                pc.setLocalDescription(SdpLogObserver(), sdp)
                sendSignalMessage(JSONObject().put("type", "offer").put("sdp", sdp.description))
            }
        }, MediaConstraints())
    }

    /**
     * Wraps each signal with the current session id. If the socket is already gone, the signal is
     * dropped.
     */
    private fun sendSignalMessage(data: JSONObject) {
        val s = synchronized(lock) { socket } ?: return
        s.a("webcast:signal", JSONObject().put("sid", sessionId).put("data", data))
    }

    private val peerObserver = object : PeerConnection.Observer {
        override fun onSignalingChange(state: PeerConnection.SignalingState) = Unit
        // Only a FAILED ICE state ends the cast, and every other state is ignored.
        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
            if (state == PeerConnection.IceConnectionState.FAILED) {
                failWith("Sem conexão direta com a TV. Confira se o celular e a TV estão na mesma Wi-Fi.")
            }
        }
        override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit
        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) = Unit
        // Each gathered local candidate is forwarded in the same shape that applyRemoteSignal
        // reads.
        override fun onIceCandidate(candidate: IceCandidate) {
            sendSignalMessage(
                JSONObject().put("type", "ice").put("candidate", JSONObject()
                    .put("candidate", candidate.sdp).put("sdpMid", candidate.sdpMid)
                    .put("sdpMLineIndex", candidate.sdpMLineIndex)),
            )
        }
        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>?) = Unit
        override fun onAddStream(stream: MediaStream?) = Unit
        override fun onRemoveStream(stream: MediaStream?) = Unit
        override fun onDataChannel(channel: DataChannel) = Unit
        override fun onRenegotiationNeeded() = Unit
        override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) = Unit
    }

    // Binary chunks on the media channel are handed to the local proxy.
    private fun mediaObserver(channel: DataChannel): DataChannel.Observer = object : DataChannel.Observer {
        override fun onBufferedAmountChange(previousAmount: Long) = Unit
        override fun onStateChange() {}
        // Text messages are ignored. The remaining bytes are copied into a new array and passed to
        // the current proxy, and are dropped if no proxy is set.
        override fun onMessage(buffer: DataChannel.Buffer) {
            if (!buffer.binary) return
            val bytes = ByteArray(buffer.data.remaining()).also { buffer.data.get(it) }
            bridge?.onMessage(bytes)
        }
    }

    private fun controlObserver(channel: DataChannel): DataChannel.Observer = object : DataChannel.Observer {
        override fun onBufferedAmountChange(previousAmount: Long) = Unit
        // The load command is sent every time this channel reports OPEN, carrying the current
        // entry path and start position.
        override fun onStateChange() {
            if (runCatching { channel.state() }.getOrNull() == DataChannel.State.OPEN) sendLoadCommand()
        }
        // Control messages are JSON text, and undecodable ones are dropped. Three types are
        // handled: "state", "error" and "hello".
        override fun onMessage(buffer: DataChannel.Buffer) {
            val bytes = ByteArray(buffer.data.remaining()).also { buffer.data.get(it) }
            val data = runCatching { JSONObject(String(bytes)) }.getOrNull() ?: return
            when (data.optString("t")) {
                "state" -> runOnMain {
                    // Handled on the main thread. While loading, incoming reports belong to the
                    // previous episode and are dropped.
                    if (loading) return@runOnMain
                    val previousState = playerState
                    playerState = data.optString("state", playerState)
                    positionMs = data.optLong("posMs", positionMs)
                    durationMs = data.optLong("durMs", durationMs)
                    // On "ended" the duration is saved as the position. Saves are forced at the
                    // end and on the transition into paused, while "playing" reports pass through
                    // the 10 s throttle.
                    if (playerState in listOf("playing", "paused", "ended")) {
                        val ended = playerState == "ended"
                        val pausedNow = playerState == "paused" && previousState != "paused"
                        request?.let { req -> persistProgress(req, if (ended) durationMs else positionMs, durationMs, force = ended || pausedNow) }
                    }
                    // The TV's volume and mute are adopted only when no local change happened in
                    // the last 1500 ms.
                    if (data.has("vol") && System.currentTimeMillis() - lastVolumeChangeMs > 1500) {
                        volume = data.optDouble("vol", volume.toDouble()).toFloat().coerceIn(0f, 1f)
                        muted = data.optBoolean("muted", muted)
                    }
                    // The first playing, paused or buffering report completes the connection.
                    if (castState == CastState.CONNECTING && playerState in listOf("playing", "paused", "buffering")) {
                        castState = CastState.CASTING
                    }
                    // Auto-advance fires only on the transition into "ended", so it runs once per
                    // episode. skipNext does nothing on the last episode.
                    if (playerState == "ended" && previousState != "ended" && castState == CastState.CASTING) {
                        skipNext()
                    }
                }
                "error" -> {
                    val message = if (data.optString("code") == "codec") {
                        "Esse navegador não reproduz este título. Tente o Chrome ou o Edge."
                    } else {
                        "A TV não conseguiu reproduzir. Tente de novo."
                    }
                    // With several episodes the session stays open so the user can pick another one.
                    val inProgram = castState == CastState.CASTING && (request?.episodes?.size ?: 0) > 1
                    if (inProgram) {
                        runOnMain {
                            playerState = "error"
                            statusMessage = message
                        }
                    } else {
                        failWith(message)
                    }
                }
                "hello" -> {
                    // A hello message can carry the user agent and caps again. They are handled as
                    // in handleCreateResponse: the label is refreshed, and an explicit lack of
                    // h264 fails the cast.
                    val caps = data.optJSONObject("caps")
                    val label = describeBrowserUa(data.optString("ua"))
                    runOnMain { browserLabel = label }
                    if (caps != null && !caps.optBoolean("h264", true)) {
                        failWith("Esse navegador não reproduz este vídeo. Use o Chrome ou o Edge.")
                    }
                }
            }
        }
    }

    /**
     * Builds the stream for one request on a worker thread. Locally served formats get a loopback
     * server that is prepared, prefetched and, for a positive startMs, positioned before it
     * starts. Plain HLS is proxied from its own URL, and progressive streams throw, which callers
     * already exclude through isBrowserPlayable.
     */
    private fun prepareSession(req: Request): CastSession {
        val context = appContext ?: throw IllegalStateException("sem contexto")
        var localServer: LocalCastServer? = null
        val upstream: LocalHlsProxy.Upstream
        val entry: String
        when (StreamUtils.detectFormat(req.url)) {
            StreamFormat.OUR_ENCODE, StreamFormat.DISGUISED_HLS -> {
                val castServer = LocalCastServer(req.url, null, context.cacheDir, 0, "127.0.0.1", false, 300.0, 4, true)
                localServer = castServer
                castServer.setListener(null)
                castServer.setVerbose(false)
                castServer.prepare()
                castServer.prefetch()
                if (req.startMs > 0L) {
                    castServer.seekTo(req.startMs)
                }
                castServer.start()
                // The entry path depends on whether the local server reports a master playlist.
                entry = if (castServer.hasMasterPlaylist()) "/master.m3u8" else "/play.m3u8"
                upstream = LocalHlsProxy.Upstream.Local("http://127.0.0.1:" + castServer.port)
            }
            StreamFormat.HLS -> {
                val remote = LocalHlsProxy.Upstream.Remote(req.url)
                upstream = remote
                entry = remote.entryPath
            }
            StreamFormat.PROGRESSIVE -> throw IllegalStateException("progressivo")
        }
        // The proxy sends chunks through sendMedia and reads the buffered amount through
        // readBufferedAmount. Both read mediaChannel at call time, so they always use the current
        // channel.
        val proxy = LocalHlsProxy(upstream, ::sendMedia) { readBufferedAmount() }
        return CastSession(proxy, localServer, entry)
    }

    /**
     * Sends the current request's entry path, start position and display metadata. "next" carries
     * the following episode's label, or null when there is none.
     */
    private fun sendLoadCommand() {
        val req = request ?: return
        sendJson(
            JSONObject()
                .put("t", "load")
                .put("src", entryPath)
                .put("startMs", req.startMs)
                .put("meta", JSONObject()
                    .put("title", req.title)
                    .put("subtitle", req.subtitle ?: JSONObject.NULL)
                    .put("poster", req.posterUrl ?: JSONObject.NULL)
                    .put("backdrop", req.backdropUrl ?: JSONObject.NULL)
                    .put("next", req.nextEpisode?.let { JSONObject().put("label", episodeTitle(it)) }
                        ?: JSONObject.NULL)),
        )
    }

    /**
     * Does nothing without a control channel, and send errors are swallowed, so control commands
     * are best effort.
     */
    private fun sendJson(data: JSONObject) {
        val channel = controlChannel ?: return
        runCatching {
            val bytes = data.toString().toByteArray()
            channel.send(DataChannel.Buffer(ByteBuffer.wrap(bytes), false))
        }
    }

    /**
     * Returns false when there is no media channel or the send throws. Otherwise it returns the
     * channel's own send result to the proxy.
     */
    private fun sendMedia(bytes: ByteArray): Boolean {
        val channel = mediaChannel ?: return false
        return runCatching { channel.send(DataChannel.Buffer(ByteBuffer.wrap(bytes), true)) }.getOrDefault(false)
    }

    /**
     * Returns zero when there is no media channel or the query fails.
     */
    private fun readBufferedAmount(): Long = runCatching { mediaChannel?.bufferedAmount() }.getOrNull() ?: 0L

    /**
     * Example: season 2, episode 5, title "Pilot" gives "T2:E5 · Pilot". A blank title or the
     * generic "Episódio" gives just "T2:E5".
     */
    fun episodeTitle(ep: PlayerEpisodeItem): String {
        val tag = "T${ep.seasonNumber}:E${ep.episodeNumber}"
        val title = ep.title.takeIf { it.isNotBlank() && it != "Episódio" }
        return listOfNotNull(tag, title).joinToString(" · ")
    }

    /**
     * Tears down with a stop notice to the TV, then posts IDLE and the message for the UI.
     */
    private fun failWith(message: String) {
        teardown(notifyTv = true)
        runOnMain { castState = CastState.IDLE; statusMessage = message }
    }

    /**
     * Detaches every live resource and bumps requestGeneration, so any pending preparation
     * discards its result. The socket and peer connection are taken under the lock first. The stop
     * messages are sent before the channels are detached, because sendJson needs controlChannel
     * and the end event needs the socket and sessionId.
     */
    private fun teardown(notifyTv: Boolean) {
        var s: e_2? = null
        var pc: PeerConnection? = null
        synchronized(lock) {
            s = socket
            socket = null
            pc = peerConnection
            peerConnection = null
            iceReady = false
            pendingIceCandidates.clear()
        }
        if (notifyTv) {
            sendJson(JSONObject().put("t", "stop"))
            sessionId?.let { s?.a("webcast:end", JSONObject().put("sid", it).put("reason", "stopped")) }
        }
        sessionId = null
        // connectWithCode relies on this bump before capturing its own generation.
        requestGeneration++
        runOnMain { loading = false }
        // The proxy is closed synchronously, so it produces no further chunks. The channels, peer
        // connection, socket and server are closed together on a background thread.
        val proxy = synchronized(lock) { bridge.also { bridge = null } }
        proxy?.close()
        val media = mediaChannel.also { mediaChannel = null }
        val control = controlChannel.also { controlChannel = null }
        val stream = synchronized(lock) { server.also { server = null } }
        thread(name = "webcast-stop") {
            closeResources(media, control, pc, s, stream)
        }
        appContext?.let { ExternalCastForegroundService.stop(it) }
    }

    /**
     * Each close step is wrapped separately, so a failure in one does not skip the rest. Channel
     * observers are unregistered before their channels are closed.
     */
    private fun closeResources(
        media: DataChannel?,
        control: DataChannel?,
        pc: PeerConnection?,
        s: e_2?,
        stream: LocalCastServer?,
    ) {
        runCatching { media?.unregisterObserver(); media?.close() }
        runCatching { control?.unregisterObserver(); control?.close() }
        runCatching { pc?.close(); pc?.dispose() }
        runCatching { s?.b(); s?.B() }
        runCatching { stream?.shutdown() }
    }

    /**
     * Clears only the connection state and the message. The request and player fields keep their
     * last values.
     */
    private fun resetState() {
        castState = CastState.IDLE
        statusMessage = null
    }

    /**
     * Posts to the main looper, and all UI state written from socket, WebRTC and worker threads
     * goes through here.
     */
    private fun runOnMain(block: () -> Unit): Boolean = mainHandler.post(block)
}
