/*
 * Keeps one WebSocket open to a room endpoint, passes JSON messages from other senders to a
 * listener, and sends typed JSON messages stamped with this side's id. start opens the socket. A
 * failure or a server-side close reports a disconnect and schedules a new connect on one daemon
 * thread, with a delay that doubles per attempt. A successful open resets the attempt counter. The
 * volatile closed flag is set by close and is checked at each step, so callbacks, pending
 * reconnects and freshly built sockets all stop after it. Sends made while no socket is set are
 * dropped.
 */
package app.bratetor

import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Conexão WebSocket com o coordinator da sala. Protocolo JSON: cada mensagem leva
 * `from` e, opcionalmente, `to`; reconecta com backoff exponencial enquanto não fechada.
 */
class RoomCoordinator(
    baseUrl: String,
    room: String,
    authToken: String,
    private val myId: String,
    private val client: OkHttpClient,
    private val events: CoordinatorListener,
) {
    interface CoordinatorListener {
        /** Chamado fora da main thread. */
        fun onMessage(message: JSONObject)

        /** Chamado fora da main thread (dispatcher do OkHttp). */
        fun onConnected()

        /** Chamado fora da main thread (dispatcher do OkHttp). */
        fun onDisconnected()
    }

    /**
     * The token is appended as a query parameter only when it is non-empty.
     */
    private val url = "${baseUrl.trimEnd('/')}/room/$room${if (authToken.isNotEmpty()) "?token=$authToken" else ""}"
    private val roomUrl = "${baseUrl.trimEnd('/')}/room/$room"

    @Volatile
    private var socket: WebSocket? = null

    @Volatile
    private var closed = false

    /**
     * A single thread runs scheduled reconnects one at a time, and the daemon flag keeps it from
     * holding the process alive.
     */
    private val reconnect = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "s2s-coord-reconnect").apply { isDaemon = true }
    }

    @Volatile
    private var reconnectTask: ScheduledFuture<*>? = null

    /**
     * Counts reconnect schedules since the last successful open and sets the backoff delay.
     */
    @Volatile
    private var attempts = 0

    fun start() {
        connect()
    }

    private fun connect() {
        if (closed) return
        val req = Request.Builder().url(url).build()
        val ws = client.newWebSocket(
            req,
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    // A socket that opens after close is shut at once, without notifying the
                    // listener.
                    if (closed) {
                        runCatching { webSocket.close(1000, "bye") }
                        return
                    }
                    attempts = 0
                    events.onConnected()
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    if (closed) return
                    // Text that is not valid JSON is ignored.
                    val json = runCatching { JSONObject(text) }.getOrNull() ?: return
                    // Filtra o próprio eco de broadcast e mensagens endereçadas a outro ID.
                    val from = json.optString("from")
                    // Messages with no sender are dropped along with our own echoes.
                    if (from.isEmpty() || from == myId) return
                    val to = json.optString("to")
                    // An empty "to" means the message is a broadcast to everyone.
                    if (to.isNotEmpty() && to != myId) return
                    events.onMessage(json)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    Log.w(TAG, "coordinator falhou: ${t.message}")
                    // The failure is still logged after close, but nothing is reported or
                    // rescheduled.
                    if (closed) return
                    events.onDisconnected()
                    scheduleReconnect()
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    if (closed) return
                    events.onDisconnected()
                    scheduleReconnect()
                }
            },
        )
        // close() pode ter rodado entre o newWebSocket acima e aqui — fecha o recém-criado
        // em vez de deixá-lo abandonado.
        if (closed) {
            runCatching { ws.close(1000, "bye") }
            return
        }
        socket = ws
    }

    private fun scheduleReconnect() {
        if (closed) return
        // Uses attempts before incrementing it; 0, 1, 2, 3 and 4 give 1 s, 2 s, 4 s, 8 s and 16 s,
        // and from 5 on the result is 32 s, capped to 30 s.
        val base = min(30_000L, 1_000L * (1L shl min(attempts++, 5)))
        // Cancelling the previous task keeps at most one reconnect pending.
        reconnectTask?.cancel(false)
        // After close has shut the executor, schedule throws; runCatching turns that into a null
        // task.
        reconnectTask = runCatching {
            reconnect.schedule({ if (!closed) connect() }, base, TimeUnit.MILLISECONDS)
        }.getOrNull()
    }

    fun close() {
        // The flag is set first so every callback and scheduled task sees it before the socket is
        // torn down.
        closed = true
        reconnectTask?.cancel(false)
        runCatching { reconnect.shutdownNow() }
        runCatching { socket?.close(1000, "bye") }
        socket = null
    }

    // ── envio ──────────────────────────────────────────────────────────────────

    private fun send(obj: JSONObject) {
        // Overwrites any "from" already present, and the message is lost if no socket is set.
        obj.put("from", myId)
        socket?.send(obj.toString())
    }

    fun sendHave(key: String) {
        send(JSONObject().put("type", "have").put("key", key))
    }

    fun sendHello(meta: JSONObject?) {
        val msg = JSONObject().put("type", "hello")
        if (meta != null) msg.put("meta", meta)
        send(msg)
    }

    /**
     * With "to" set, receivers using the same filtering accept it only when the id matches their
     * own.
     */
    fun sendHelloReply(to: String) {
        send(JSONObject().put("type", "hello-reply").put("to", to))
    }

    /**
     * Under org.json, a null sdpMid removes that key instead of storing a null.
     */
    fun sendIce(to: String, sdpMid: String?, sdpMLineIndex: Int, candidate: String) {
        send(
            JSONObject()
                .put("type", "ice")
                .put("to", to)
                .put(
                    "candidate",
                    JSONObject()
                        .put("sdpMid", sdpMid)
                        .put("sdpMLineIndex", sdpMLineIndex)
                        .put("candidate", candidate),
                ),
        )
    }

    fun sendInventory(to: String, keys: Collection<String>) {
        send(
            JSONObject()
                .put("type", "inv")
                .put("to", to)
                .put("keys", JSONArray(keys)),
        )
    }

    /**
     * The caller's type string becomes the message type directly.
     */
    fun sendSdp(type: String, to: String, sdp: String) {
        send(JSONObject().put("type", type).put("to", to).put("sdp", sdp))
    }

    fun sendStats(s2sBytes: Long, cdnBytes: Long, hits: Int, cdn: Int) {
        send(
            JSONObject()
                .put("type", "stats")
                .put("s2sBytes", s2sBytes)
                .put("cdnBytes", cdnBytes)
                .put("hits", hits)
                .put("cdn", cdn),
        )
    }

    companion object {
        private const val TAG = "S2S"
    }
}
