/*
 * Runs one peer-to-peer WebRTC link that exchanges blobs by key over a single ordered DataChannel.
 * Offer, answer and ICE candidates travel through the BlobPeerEvents callbacks; the initiating
 * side creates the channel and the offer, and the other side answers and picks the channel up in
 * onDataChannel. Incoming frames go to handleFrame, which either serves a request from the node
 * cache on the executor or reassembles segmented blobs in ChunkBuffer. Native calls funnel through
 * safe, which holds one lock and turns into a no-op once close has set closed.
 */
package app.bratetor

import android.util.Log
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Um par S2S (Unified Plan, DataChannel ordenado).
 * Pede blobs por chave ao par remoto e serve os pedidos dele a partir do cache do nó,
 * em frames segmentados.
 */
class BlobPeer(
    factory: PeerConnectionFactory,
    iceServers: List<PeerConnection.IceServer>,
    val nodeId: String,
    private val initiator: Boolean,
    private val events: BlobPeerEvents,
    private val executor: Executor
) {
    /**
     * Callbacks from the peer to its owning node; the peer never touches signalling transport,
     * storage or peer bookkeeping directly.
     */
    interface BlobPeerEvents {
        fun sendSignal(nodeId: String, type: String, sdp: String)
        fun sendCandidate(nodeId: String, candidate: IceCandidate)
        fun onPeerOpen(nodeId: String)
        fun onPeerLost(nodeId: String)
        fun onRemoteKeyMissing(nodeId: String, key: String)

        /** Blob completo recebido do par. */
        fun onBlobReceived(nodeId: String, blobKey: String, bytes: ByteArray)
        /**
         * Receives the full blob size once every segment of a served blob has been queued.
         */
        fun onBytesSent(count: Int)

        /** Bytes do blob pedido pelo par, ou null se o nó não o tiver. */
        fun loadCached(key: String): ByteArray?
        fun hasCache(): Boolean
    }

    /**
     * Created in init; a null result from the factory aborts construction.
     */
    private val connection: PeerConnection
    /**
     * Set by bindChannel and cleared by close; read without the lock and then used only through
     * safe or sendRaw.
     */
    @Volatile private var dataChannel: DataChannel? = null

    /** Candidatos remotos que chegam antes da descrição remota; acessados sob o próprio monitor. */
    private val pendingCandidates = ArrayList<IceCandidate>()
    /**
     * Becomes true only after setRemoteDescription succeeds; until then addRemoteCandidate queues
     * candidates.
     */
    @Volatile private var remoteDescriptionSet = false
    /**
     * True while the channel reports OPEN; isReady also requires that close has not run.
     */
    @Volatile private var ready = false
    @Volatile private var closed = false

    /**
     * Keys this peer is known to hold, from addKeys or from blobs completed in handleFrame; hasKey
     * reads it.
     */
    private val keys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Chegadas parciais (segmentadas), por chave. */
    private val chunks = ConcurrentHashMap<String, ChunkBuffer>()

    /** Dedup por chave de pedidos em curso: só o primeiro pedido dispara sendBlob. */
    private val inFlight: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** UM lock cobre os acessos nativos à PeerConnection e ao canal. */
    private val lock = Any()

    /**
     * Native callbacks, invoked on WebRTC threads and not under lock.
     */
    private val observer = object : PeerConnection.Observer {
        override fun onDataChannel(channel: DataChannel) { bindChannel(channel) }
        override fun onIceCandidate(candidate: IceCandidate) {
            events.sendCandidate(nodeId, candidate)
        }
        // Only FAILED and CLOSED count as loss; DISCONNECTED may recover, so it is ignored.
        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
            if (state == PeerConnection.IceConnectionState.FAILED ||
                state == PeerConnection.IceConnectionState.CLOSED) events.onPeerLost(nodeId)
        }
        override fun onSignalingChange(state: PeerConnection.SignalingState) {}
        override fun onIceConnectionReceivingChange(receiving: Boolean) {}
        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {}
        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {}
        override fun onAddStream(stream: MediaStream) {}
        override fun onRemoveStream(stream: MediaStream) {}
        override fun onRenegotiationNeeded() {}
        override fun onAddTrack(receiver: RtpReceiver, streams: Array<out MediaStream>?) {}
    }

    /**
     * Unified Plan semantics; only the initiator creates the channel and therefore the offer, so
     * both sides must not be constructed as initiators.
     */
    init {
        val config = PeerConnection.RTCConfiguration(iceServers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        }
        connection = factory.createPeerConnection(config, observer)
            ?: error("createPeerConnection retornou null")
        if (initiator) createChannel()
    }

    // ---------------- SINALIZAÇÃO ----------------
    fun applyOffer(sdp: String) {
        // The answer is created from onSetSuccess, so it cannot run before the offer is applied;
        // candidates queued meanwhile are flushed first. The nested lock inside safe is reentrant,
        // so holding it twice does not deadlock.
        synchronized(lock) {
            safe {
                connection.setRemoteDescription(object : SdpLogger() {
                    override fun onSetSuccess() {
                        remoteDescriptionSet = true
                        flushCandidates()
                        createAnswer()
                    }
                }, SessionDescription(SessionDescription.Type.OFFER, sdp))
            }
        }
    }

    fun applyAnswer(sdp: String) {
        synchronized(lock) {
            safe {
                // A second answer arriving after negotiation has reached STABLE is ignored rather
                // than applied in the wrong state.
                if (connection.signalingState() != PeerConnection.SignalingState.STABLE) {
                    connection.setRemoteDescription(object : SdpLogger() {
                        override fun onSetSuccess() {
                            remoteDescriptionSet = true
                            flushCandidates()
                        }
                    }, SessionDescription(SessionDescription.Type.ANSWER, sdp))
                }
            }
        }
    }

    fun addRemoteCandidate(candidate: IceCandidate) {
        // The flag check and the add both happen under pendingCandidates, the same monitor
        // flushCandidates holds, so a candidate is either queued before the flush or added
        // directly afterwards, never lost in between.
        if (closed) return
        synchronized(pendingCandidates) {
            if (remoteDescriptionSet) safe { connection.addIceCandidate(candidate) }
            else pendingCandidates.add(candidate)
        }
    }

    // ---------------- ANÚNCIO DE CHAVES ----------------
    fun addKeys(newKeys: Collection<String>) { keys.addAll(newKeys) }

    // Tipo 0: pedido do blob desta chave ao par.
    fun sendKey(key: String): Boolean =
        if (isReady()) sendRaw(FrameCodec.encode(0, key)) else false

    /**
     * Reports a key only after addKeys or a completed transfer; a blob still being received does
     * not count.
     */
    fun hasKey(key: String): Boolean = keys.contains(key)
    fun isReady(): Boolean = ready && !closed

    // ---------------- FLUXO NÓ-MEDIADO ----------------
    /**
     * O par pediu este blob: o nó o envia do próprio armazenamento. Transferências
     * simultâneas (chaves diferentes) rodam em paralelo no executor; pedidos duplicados
     * da mesma chave em curso são descartados.
     */
    private fun serveBlob(key: String) {
        // Set.add returns false when the key is already present, so a repeated request for a blob
        // still being sent is dropped; every early return below removes the key again so a later
        // request can retry.
        if (!inFlight.add(key)) return   // já em curso para esta chave
        if (!events.hasCache()) {
            // Sem cache: não há o que servir. Avisa o par e desiste.
            inFlight.remove(key)
            // Frame type 4 tells the remote side the key cannot be served; the remote side turns
            // it into onRemoteKeyMissing.
            sendRaw(FrameCodec.encode(4, key))
            return
        }
        val bytes = events.loadCached(key)
        if (bytes == null) {
            // Blob ausente no armazenamento local: avisa o par.
            inFlight.remove(key)
            sendRaw(FrameCodec.encode(4, key))
            return
        }
        // The cache lookup runs on the calling thread, but the slow segmented send runs on the
        // executor; finally frees the key even if sendBlob exits early.
        executor.execute {
            try { sendBlob(key, bytes) } finally { inFlight.remove(key) }
        }
    }

    // ---------------- ENVIO ----------------
    // Frames: 1 = início (tamanho total), 2 = segmento de até 64 KiB, 3 = fim.
    private fun sendBlob(key: String, bytes: ByteArray) {
        try {
            if (channelState() != DataChannel.State.OPEN) return
            // The start frame carries the total length so the receiver can size and validate its
            // buffer; if it cannot be queued, no segments follow.
            if (!sendRaw(FrameCodec.encode(1, key, FrameCodec.intToBytes(bytes.size)))) return
            var offset = 0
            while (offset < bytes.size) {
                if (closed) return
                var wait = 0
                while (!closed) {
                    // A null buffered amount means the channel is gone or closed, so the transfer
                    // stops.
                    val buffered = bufferedAmount() ?: return
                    // Backpressure: espera o buffer cair abaixo de 8 MiB; após 1000 esperas segue assim mesmo.
                    if (buffered <= 8_388_608L || wait >= 1000) break
                    // Each wait is 15 ms, so one segment waits at most about 15 seconds before
                    // sending anyway; interruption abandons the transfer without an end frame.
                    try { Thread.sleep(15); wait++ } catch (e: InterruptedException) { return }
                }
                // Example: a 150,000-byte blob goes out as segments of 65,536, 65,536 and 18,928
                // bytes, with offset moving 0, 65,536, 131,072, then 150,000.
                val end = minOf(offset + 65_536, bytes.size)
                if (!sendRaw(FrameCodec.encode(2, key, bytes.copyOfRange(offset, end)))) return
                offset = end
            }
            sendRaw(FrameCodec.encode(3, key))
            events.onBytesSent(bytes.size)
            toLabel(key)
        } catch (e: Throwable) {
            Log.w("S2S", "sendBlob p/ $nodeId abortado: ${e.message}")
        }
    }

    /**
     * Chave legível para log: o trecho após a última barra, truncado aos últimos 28 caracteres.
     */
    private fun toLabel(key: String): String =
        key.substringAfterLast('/').takeLast(28)

    /**
     * Frames are keyed, so several blobs can be interleaved on the one ordered channel.
     */
    private fun handleFrame(frame: FrameCodec.Frame) {
        when (frame.type) {
            // Pedido de blob
            0 -> serveBlob(frame.key)
            // Início: tamanho total, limitado a 32 MiB e a 8 recepções simultâneas
            1 -> {
                val total = FrameCodec.readInt(frame.rest ?: return)
                // A start frame with a length of zero, a negative length or more than 32 MiB also
                // discards any buffer already open for that key.
                if (total <= 0 || total > 33_554_432) { chunks.remove(frame.key); return }
                // A repeated start for a key already buffering keeps the existing buffer; once
                // eight buffers are open, new starts are ignored, and their segments and end
                // frames then find no buffer and are dropped.
                if (!chunks.containsKey(frame.key) && chunks.size < 8) chunks[frame.key] = ChunkBuffer(total)
            }
            // Segmento
            2 -> chunks[frame.key]?.let { buf ->
                val body = frame.rest ?: return@let
                // Example: with expected 100,000 and received 65,536, a 65,536-byte segment would
                // reach 131,072, so the whole partial blob is discarded.
                if (buf.received + body.size > buf.expected) { chunks.remove(frame.key); return@let }
                buf.chunks.add(body); buf.received += body.size
            }
            // Fim
            3 -> chunks.remove(frame.key)?.let { buf ->
                if (buf.received != buf.expected) return@let
                val all = ByteArray(buf.received)
                var off = 0
                for (c in buf.chunks) { System.arraycopy(c, 0, all, off, c.size); off += c.size }
                // Recording the key before the callback lets hasKey answer true during
                // onBlobReceived.
                keys.add(frame.key)
                events.onBlobReceived(nodeId, frame.key, all)
            }
            // Chave ausente no par
            4 -> events.onRemoteKeyMissing(nodeId, frame.key)
        }
    }

    private fun flushCandidates() {
        synchronized(pendingCandidates) {
            for (candidate in pendingCandidates) safe { connection.addIceCandidate(candidate) }
            // Candidates are cleared even if adding one failed, since safe only logs failures.
            pendingCandidates.clear()
        }
    }

    /** `send` devolve Boolean (true = enfileirou). */
    private fun sendRaw(data: ByteArray): Boolean = safe {
        // False covers every failure: no channel, channel not OPEN, peer closed, a native
        // exception, or send refusing the message; the buffer is flagged binary.
        val channel = dataChannel
        channel != null && channel.state() == DataChannel.State.OPEN &&
                channel.send(DataChannel.Buffer(ByteBuffer.wrap(data), true))
    } ?: false

    private fun bufferedAmount(): Long? = safe { dataChannel?.bufferedAmount() }
    private fun channelState(): DataChannel.State? = safe { dataChannel?.state() }

    /** Chamada nativa sob `lock`: nada é feito após o fechamento e falhas só são registradas. */
    private inline fun <T> safe(block: () -> T): T? = synchronized(lock) {
        // Once closed is set under this lock, no native object is touched again; errors become
        // null, so callers cannot distinguish failure from a null result.
        if (closed) null
        else try {
            block()
        } catch (e: Throwable) {
            Log.w("S2S", "chamada nativa falhou ($nodeId): ${e.message}")
            null
        }
    }

    fun close() {
        // Only the first call proceeds; setting the flag under lock waits for any native call
        // already inside safe.
        synchronized(lock) { if (closed) return; closed = true }
        ready = false
        val channel = dataChannel
        dataChannel = null
        // Unregistering first keeps the channel observer from reacting to the channel's own
        // teardown; each step is isolated so one failure does not skip the rest.
        runCatching { channel?.unregisterObserver() }
        runCatching { channel?.close() }
        runCatching { channel?.dispose() }
        runCatching { connection.close() }
        runCatching { connection.dispose() }
        // Drops partial receptions; sends still running on the executor stop at their next closed
        // check or failed sendRaw.
        chunks.clear()
        inFlight.clear()
    }

    // ---------------- INTERNOS ----------------
    private fun createChannel() {
        val label = "seg"
        // The channel must exist before the offer is created so its description is included in the
        // SDP.
        dataChannel = connection.createDataChannel(label, DataChannel.Init().apply { ordered = true })
            .also { bindChannel(it) }
        createOffer()
    }

    /**
     * Used for both the locally created channel and the one announced by the remote side.
     */
    private fun bindChannel(channel: DataChannel) {
        dataChannel = channel
        channel.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(previous: Long) {}
            override fun onMessage(buffer: DataChannel.Buffer) {
                try {
                    // Any decoding or handling exception is confined to this one message.
                    handleFrame(FrameCodec.decode(FrameCodec.readRemaining(buffer.data)))
                } catch (e: Throwable) {
                    // Par remoto malicioso/confuso: um frame ilegível não derruba o processo
                    Log.w("S2S", "frame S2S inv\u00e1lido de $nodeId descartado: ${e.message}")
                }
            }
            override fun onStateChange() {
                // Going through safe means state changes after close are ignored, so onPeerLost is
                // not raised by local teardown through this path.
                val state = safe { channel.state() } ?: return
                when (state) {
                    DataChannel.State.OPEN -> { ready = true; events.onPeerOpen(nodeId) }
                    DataChannel.State.CLOSING, DataChannel.State.CLOSED -> {
                        ready = false; events.onPeerLost(nodeId)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * The local description is set inside the creation callback; a non-null safe result means only
     * that the call was issued without the peer being closed, and only then is the answer
     * signalled.
     */
    private fun createAnswer() = synchronized(lock) {
        safe {
        connection.createAnswer(object : SdpLogger() {
            override fun onCreateSuccess(sdp: SessionDescription) {
                if (safe { connection.setLocalDescription(SdpLogger(), sdp) } != null) {
                    events.sendSignal(nodeId, "answer", sdp.description)
                }
            }
        }, MediaConstraints())
        }
    }

    /**
     * Mirrors createAnswer for the initiator: the offer is signalled only if setLocalDescription
     * was issued while still open.
     */
    private fun createOffer() = synchronized(lock) {
        safe {
        connection.createOffer(object : SdpLogger() {
            override fun onCreateSuccess(sdp: SessionDescription) {
                if (safe { connection.setLocalDescription(SdpLogger(), sdp) } != null) {
                    events.sendSignal(nodeId, "offer", sdp.description)
                }
            }
        }, MediaConstraints())
        }
    }

    /**
     * Default SDP observer: success callbacks do nothing and failures are only logged, so
     * negotiation errors never reach events.
     */
    private open class SdpLogger : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) {}
        override fun onSetSuccess() {}
        override fun onCreateFailure(reason: String?) {
            Log.w("S2S", "SDP create fail: $reason")
        }
        override fun onSetFailure(reason: String?) {
            Log.w("S2S", "SDP set fail: $reason")
        }
    }

    /**
     * expected comes from the start frame; received is the running sum checked against it on every
     * segment and at the end frame.
     */
    private class ChunkBuffer(val expected: Int) {
        val chunks = ArrayList<ByteArray>()
        var received = 0
    }
}
