/*
 * Serves encrypted content segments from a byte-budgeted memory LRU, then a disk cache, then
 * WebRTC peers, and finally the CDN, caching and announcing every page it obtains. A session
 * starts with a remote config load on its own thread, then continues on the single control thread,
 * where coordinator messages, peer events and timer ticks also run, so most session state is
 * changed there. The coordinator relays hello, SDP, ICE and have/inventory messages, and a peer
 * that opens receives our inventory plus every pending request. Concurrent readers of a key share
 * one CompletableFuture, which is completed by a delivered page, a timeout, peer loss or a session
 * stop. A generation counter drops initialisations that a later stop has superseded.
 */
package app.bratetor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.util.LruCache
import app.cast.TemplateBlockFetcher
import app.webcast.PeerFactoryHolder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import rq.d0_2
import rq.f0_2
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object PeerSegmentCache : BlobPeer.BlobPeerEvents, RoomCoordinator.CoordinatorListener {
    private const val FALLBACK_STUN_URL = "stun:stun.l.google.com:19302"
    private const val FALLBACK_STUN_URL_2 = "stun:stun.cloudflare.com:3478"
    private const val COORDINATOR_FALLBACK_URL = ""
    private const val CONFIG_URL = "https://peer-config.example/"
    /**
     * Upload cap in megabytes; it becomes bytes when a session starts, so 300 gives 314,572,800
     * bytes.
     */
    private const val DEFAULT_CAP_MB = 300
    /**
     * Interval for resending HELLO while the session has no peers.
     */
    private const val KEEPALIVE_MS = 3_000L
    private const val STATS_MS = 30_000L
    private const val WAIT_POLL_MS = 200L
    /**
     * Wait when a ready peer already advertises the key; the reconnect wait applies while some
     * peer is still connecting, and the soft wait applies otherwise.
     */
    private const val REQUEST_HARD_MS = 10_000L
    private const val REQUEST_SOFT_MS = 4_000L
    private const val REQUEST_RECONNECT_MS = 8_000L
    /**
     * At most this many pages are indexed on disk, and the oldest write is evicted first.
     */
    private const val DISK_INDEX_LIMIT = 200
    private const val MEM_MAX_BYTES = 48L * 1024 * 1024 // até 48MB de páginas em RAM
    private const val PREFETCH_CONCURRENCY = 2
    /**
     * The prefetch scan covers the current index plus this many more, so up to 7 keys.
     */
    private const val SCAN_LOOKAHEAD = 6
    private const val SCAN_MS = 1_000L

    private val http by lazy { d0_2.a_2().T(20L, TimeUnit.SECONDS).b() }
    private val configClient by lazy { http.B().c(4L, TimeUnit.SECONDS).b() }

    /**
     * One thread serialises session start and stop, peer bookkeeping and message handling, so
     * these steps never interleave.
     */
    private val controlExecutor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "s2s-control").apply { isDaemon = true }
    }
    /**
     * Shared by every BlobPeer created for the session.
     */
    private val senderExecutor = Executors.newCachedThreadPool { r ->
        Thread(r, "s2s-sender").apply { isDaemon = true }
    }
    /**
     * Drives periodic timers and per-request timeouts; timer bodies hop to the control thread
     * before touching session state.
     */
    private val timeoutScheduler = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "s2s-timeout").apply { isDaemon = true }
    }
    /**
     * One thread, so page writes and directory wipes happen in the order they were queued.
     */
    private val diskExecutor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "s2s-disk").apply { isDaemon = true }
    }
    /**
     * Its size matches PREFETCH_CONCURRENCY, which also caps how many keys prefetchAhead keeps in
     * flight.
     */
    private val prefetchExecutor = Executors.newFixedThreadPool(PREFETCH_CONCURRENCY) { r ->
        Thread(r, "s2s-prefetch").apply { isDaemon = true }
    }
    /**
     * Config loading does blocking network I/O, so it runs here rather than on the control thread.
     */
    private val initExecutor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "s2s-config").apply { isDaemon = true }
    }

    @Volatile private var peerFactory: PeerConnectionFactory? = null
    @Volatile private var stunUrls = listOf(FALLBACK_STUN_URL, FALLBACK_STUN_URL_2)
    @Volatile private var cacheDir: File? = null
    /**
     * Regenerated for every session and compared as a string with remote ids to decide which side
     * sends the WebRTC offer.
     */
    @Volatile private var localNodeId = ""
    @Volatile private var installId = ""
    /**
     * Room key of the running session; it is null whenever no session is running.
     */
    @Volatile private var currentKey: String? = null
    @Volatile private var tmdbId = ""
    @Volatile private var contentType = ""
    @Volatile private var contentTitle = ""
    @Volatile private var segmentKeys: List<String> = emptyList()
    @Volatile private var keepAliveTask: ScheduledFuture<*>? = null
    @Volatile private var statsTask: ScheduledFuture<*>? = null
    @Volatile private var prefetchTask: ScheduledFuture<*>? = null
    @Volatile private var coordinator: RoomCoordinator? = null
    /**
     * Gates the peer path in getSegment, prefetching and message handling; it is set before the
     * coordinator starts so early callbacks are not dropped.
     */
    @Volatile private var active = false

    private val peers = ConcurrentHashMap<String, BlobPeer>()
    private val pendingRequests = ConcurrentHashMap<String, CompletableFuture<ByteArray>>()
    /**
     * For each pending key, the node ids that accepted the request; when the set empties through
     * peer loss or a miss, the request fails early instead of waiting for its timeout.
     */
    private val requestOwners = ConcurrentHashMap<String, MutableSet<String>>()
    /**
     * diskKeys answers membership queries, and diskOrder keeps write order for eviction.
     */
    private val diskKeys = ConcurrentHashMap.newKeySet<String>()
    private val diskOrder = ConcurrentLinkedQueue<String>()
    /**
     * While any owner is registered, stopWhenUnowned only marks a stop as deferred.
     */
    private val keepAliveOwners = ConcurrentHashMap.newKeySet<String>()
    private val keepAliveActive = AtomicBoolean(false)
    /**
     * Bumped by every stop request; an initialisation that captured an older value is discarded.
     */
    private val sessionGeneration = AtomicInteger(0)
    private val peerHits = AtomicInteger()
    private val cdnHits = AtomicInteger()
    private val peerBytes = AtomicLong()
    private val cdnBytes = AtomicLong()
    private val uploadedBytes = AtomicLong()
    /**
     * Keys currently being prefetched, which keeps the same key from being fetched twice.
     */
    private val inFlightPrefetch = ConcurrentHashMap.newKeySet<String>()
    @Volatile private var contentKey: String? = null
    /**
     * Set by setContent; pages pushed by peers without a request must pass it before they are
     * cached.
     */
    @Volatile private var pageValidator: ((ByteArray) -> Boolean)? = null
    /**
     * Long.MAX_VALUE means no upload cap.
     */
    @Volatile private var seederCapBytes = Long.MAX_VALUE

    // Cache em memória dimensionado por orçamento de bytes, não por contagem.
    private val memCache = object : LruCache<String, ByteArray>(
        minOf(MEM_MAX_BYTES, Runtime.getRuntime().maxMemory() / 8).toInt()
    ) {
        // Capacity counts bytes: the smaller of 48 MB and an eighth of the heap, so a 256 MB heap
        // gives 32 MB.
        override fun sizeOf(key: String, value: ByteArray): Int = value.size
    }

    // Ponteiro de linha do tempo (playback) usado para fazer prefetch dos próximos segmentos.
    @Volatile private var segmentIndex = 0
    /**
     * Maps each segment key to its first position in segmentKeys, so the playback pointer can
     * follow whatever key getSegment serves.
     */
    private val keyIndexes = ConcurrentHashMap<String, Int>()

    /**
     * Built from the config endpoint, from the copy saved in preferences, or from defaults, in
     * that order.
     */
    private data class RemoteConfig(
        val enabled: Boolean,
        val rolloutPercent: Int,
        val coordinatorUrl: String,
        val stunUrls: List<String>,
        val seederCapMB: Int,
        val wifiOnly: Boolean
    )

    /**
     * Clearing keepAliveActive cancels a deferred stop, and the generation is read before any work
     * is queued. If a stop bumps the generation before init reaches the control thread, that init
     * is dropped.
     */
    fun startContent(context: Context, contentUrl: String, tmdb: String?, type: String?, title: String?) {
        keepAliveActive.set(false)
        val app = context.applicationContext
        val nextKey = contentKeyFor(contentUrl)
        val generation = sessionGeneration.get()
        // Encerra a sessão anterior se o conteúdo mudou.
        controlExecutor.execute { onContentChanged(nextKey) }
        initExecutor.execute { initSession(app, generation, contentUrl, tmdb, type, title) }
    }

    private fun initSessionIfCurrent(generation: Int, app: Context, url: String, tmdb: String?, type: String?, title: String?, config: RemoteConfig) {
        if (generation != sessionGeneration.get()) return
        initWebRtc(app, url, tmdb, type, title, config)
    }

    /**
     * For duplicate keys putIfAbsent keeps the first index, so keys [a, b, a] map a to 0. The
     * validator captures vaultKey and checks that a page parses and decrypts.
     */
    fun setContent(keys: List<String>, vaultKey: String?, content: String?) {
        contentKey = content?.let { contentKeyFor(it) }
        this.segmentKeys = keys
        keyIndexes.clear()
        for ((i, k) in keys.withIndex()) keyIndexes.putIfAbsent(k, i)
        segmentIndex = 0
        pageValidator = { page -> verifyPage(vaultKey, page) }
    }

    /**
     * Returns decrypted bytes, trying memory, disk, peers and the CDN in that order. Only a CDN
     * failure or cancellation escapes, and each cached layer drops a page that fails to decrypt.
     */
    @Throws(InterruptedIOException::class)
    fun getSegment(
        url: String,
        timeoutMs: Long? = null,
        canceller: TemplateBlockFetcher.CallCanceller? = null,
        retries: Int = 3,
        decrypt: (ByteArray) -> ByteArray
    ): ByteArray {
        if (canceller?.isCancelled() == true) throw InterruptedIOException("segmento cancelado")
        // With no session running, the CDN is used directly and nothing is cached or announced.
        if (!active) return decrypt(TemplateBlockFetcher.fetchBytes(url, canceller, retries))

        val key = pathOfUrl(url)
        // Moves the prefetch pointer to this key when the key belongs to the current list.
        keyIndexes[key]?.let { segmentIndex = it }

        // 1) Cache em memória.
        memCache.get(key)?.let {
            // A memory page that fails to decrypt is removed, and the lookup falls through to
            // disk.
            try { return decrypt(it) } catch (_: Throwable) { memCache.remove(key) }
        }

        // 2) Cache em disco.
        loadFromDisk(key)?.let {
            try {
                val plain = decrypt(it)
                // A disk hit is promoted into memory only after it decrypts.
                memCache.put(key, it)
                return plain
            } catch (_: Throwable) { deleteDiskPage(key) }
        }

        // 3) Peer → CDN; o resultado é então colocado no cache.
        try {
            val fromPeer = tryFromNodes(key, timeoutMs, canceller)
            if (fromPeer != null) {
                try {
                    val plain = decrypt(fromPeer)
                    // A peer page is cached and announced only after decrypt succeeds; otherwise
                    // the CDN is used.
                    cachePage(key, fromPeer)
                    announceKey(key)
                    peerHits.incrementAndGet(); peerBytes.addAndGet(fromPeer.size.toLong()); shortKey(key)
                    return plain
                } catch (t: Throwable) {
                    Log.w(TAG, "página S2S inválida ${shortKey(key)}: ${t.message} → CDN")
                }
            }
        } catch (t: Throwable) {
            Log.w(TAG, "tryFromNodes falhou ${shortKey(key)}: ${t.message} → CDN")
        }
        // A cancel noticed while waiting on peers makes fetchFromPeers return null, and the cancel
        // is raised here instead.
        if (canceller?.isCancelled() == true) throw InterruptedIOException("segmento cancelado")

        // Exceptions from the CDN fetch and from decrypt propagate to the caller.
        val bytes = TemplateBlockFetcher.fetchBytes(url, canceller, retries)
        val plain = decrypt(bytes)
        cachePage(key, bytes)
        announceKey(key)
        cdnHits.incrementAndGet(); cdnBytes.addAndGet(bytes.size.toLong()); shortKey(key)
        return plain
    }

    private fun tryFromNodes(key: String, timeoutMs: Long?, canceller: TemplateBlockFetcher.CallCanceller?): ByteArray? =
        fetchFromPeers(key, timeoutMs, canceller)

    /** Grava imediatamente em memória e, de forma assíncrona, em disco (só a página cifrada crua). */
    private fun cachePage(key: String, bytes: ByteArray) {
        // The encrypted page is stored, not the plaintext, so each read decrypts again.
        memCache.put(key, bytes)
        // Runs after earlier queued writes and clears on the same disk thread.
        diskExecutor.execute { writePage(key, bytes) }
    }

    /**
     * The query string is ignored, so URLs that differ only in their tokens share a key. The hash
     * is printed in base 16 with a sign, so a hash of -255 gives "r-ff".
     */
    fun contentKeyFor(url: String): String = "r" + pathOfUrl(url).hashCode().toString(16)

    /** Prefetch: pede aos peers os próximos segmentos à frente do ponteiro de reprodução.
     *  Não chama getSegment; os bytes vão direto para o cache. */
    private fun prefetchAhead() {
        // Runs every second on the control thread and only starts fetches; completed pages land in
        // the cache, not with any caller.
        if (!active) return
        val keys = segmentKeys
        if (keys.isEmpty() || peers.values.none { it.isReady() }) return
        if (inFlightPrefetch.size >= PREFETCH_CONCURRENCY) return
        // The list is known to be non-empty here. With 10 keys and the pointer at 7, the scan
        // covers indexes 7 to 9.
        val start = segmentIndex.coerceIn(0, keys.size - 1)
        val end = (start + SCAN_LOOKAHEAD).coerceAtMost(keys.size - 1)
        for (i in start..end) {
            if (inFlightPrefetch.size >= PREFETCH_CONCURRENCY) break
            val key = keys[i]
            if (isCached(key) || inFlightPrefetch.contains(key)) continue
            // Skips keys that no ready peer has advertised, so prefetching never broadcasts.
            if (!peers.values.any { it.isReady() && it.hasKey(key) }) continue
            // add returns false if another thread claimed the key after the contains check.
            if (!inFlightPrefetch.add(key)) continue
            prefetchExecutor.execute {
                try {
                    val p = fetchFromPeers(key, timeoutMs = null, canceller = null)
                    // With no validator set, pages are accepted as they arrive.
                    if (p != null && (pageValidator?.invoke(p) != false)) {
                        cachePage(key, p); announceKey(key)
                        peerHits.incrementAndGet(); peerBytes.addAndGet(p.size.toLong()); shortKey(key)
                    }
                } catch (_: Throwable) {
                } finally {
                    // Frees the slot whether the fetch succeeded, failed or timed out.
                    inFlightPrefetch.remove(key)
                }
            }
        }
    }

    /**
     * Disk presence comes from the index, not from the file system.
     */
    private fun isCached(key: String): Boolean = memCache.get(key) != null || diskKeys.contains(key)

    fun pathOfUrl(url: String): String {
        // Falls back to the text before '?' when the parsed URI has no encoded path.
        return Uri.parse(url).encodedPath ?: url.substringBefore('?')
    }

    /**
     * Reports true only while uploads stay under the cap; with the 300 MB default, it turns false
     * once 314,572,800 bytes have been sent.
     */
    override fun hasCache(): Boolean = uploadedBytes.get() < seederCapBytes

    fun acquireKeepAlive(owner: String) {
        if (owner.isNotBlank()) keepAliveOwners.add(owner)
    }

    /**
     * The stop runs only when the last owner leaves and stopWhenUnowned had deferred it.
     * compareAndSet makes sure only one caller triggers that stop.
     */
    fun releaseKeepAlive(owner: String) {
        keepAliveOwners.remove(owner)
        if (keepAliveOwners.isEmpty() && keepAliveActive.compareAndSet(true, false)) {
            sessionGeneration.incrementAndGet()
            controlExecutor.execute { stopSessionNow() }
        }
    }

    /**
     * With owners present, the stop is deferred until the last releaseKeepAlive; otherwise the
     * generation is bumped at once, so an init still in flight is dropped.
     */
    fun stopWhenUnowned() {
        if (keepAliveOwners.isNotEmpty()) {
            keepAliveActive.set(true)
            return
        }
        sessionGeneration.incrementAndGet()
        controlExecutor.execute { stopSessionQueued() }
    }

    private fun stopSessionNow() { stopSession(null) }
    private fun stopSessionQueued() { stopSession(null) }
    /**
     * Sent when a peer channel opens: our memory and disk keys as one inventory, then a request
     * for every key still pending.
     */
    private fun sendHaveList(from: String) {
        val peer = peers[from] ?: return
        val keys = HashSet(memCache.snapshot().keys).also { it.addAll(diskKeys) }
        if (keys.isNotEmpty()) coordinator?.sendInventory(from, keys.toList())
        for (key in pendingRequests.keys) addRequest(peer, key)
    }
    /**
     * With no peers left, every pending request fails. Otherwise only requests whose every asked
     * peer has now left fail.
     */
    private fun removePeer(nodeId: String) {
        peers.remove(nodeId)?.close()
        if (peers.isEmpty()) pendingRequests.values.toList().forEach { it.completeExceptionally(IOException("pool vazio")) }
        else for ((key, owners) in requestOwners) {
            if (owners.remove(nodeId) && owners.isEmpty()) pendingRequests[key]?.completeExceptionally(IOException("nós saíram do pool"))
        }
    }
    /**
     * A requested page completes the shared future unchecked, since getSegment decrypts it. An
     * unrequested page is validated and stored off the control thread.
     */
    private fun deliverPage(key: String, bytes: ByteArray) {
        val request = pendingRequests[key]
        if (request != null) {
            request.complete(bytes)
            return
        }
        if (isCached(key)) return
        prefetchExecutor.execute { storePage(key, bytes) }
    }
    private fun storePage(key: String, bytes: ByteArray) {
        // Checked again because another path may have cached the key while this task was queued.
        if (isCached(key)) return
        val valid = pageValidator
        if (valid != null && !valid(bytes)) return
        cachePage(key, bytes); announceKey(key)
    }
    private fun requestPendingFrom(peer: BlobPeer, keys: Collection<String>) {
        // Asks the peer only for keys some reader is already waiting on.
        for (key in keys) if (pendingRequests.containsKey(key)) addRequest(peer, key)
    }
    private fun logDisconnected() { Log.w(TAG, "coordinator desconectado") }

    private fun buildStatusJson(): JSONObject =
        JSONObject().put("tmdb", tmdbId).put("title", contentTitle).put("type", contentType)

    private fun reportStats() {
        coordinator?.sendStats(peerBytes.get(), cdnBytes.get(), peerHits.get(), cdnHits.get())
    }

    /** HELLO de descoberta + timers periódicos (keep-alive, estatísticas, prefetch). */
    private fun startTimers() {
        // HELLO announces the session to the room; each timer is cancelled before being
        // rescheduled, so reconnecting never stacks duplicates.
        if (!active) return
        coordinator?.sendHello(buildStatusJson())
        keepAliveTask?.cancel(false)
        // Resends HELLO while no peer exists; once any peer is present, the task cancels itself.
        keepAliveTask = timeoutScheduler.scheduleWithFixedDelay(
            { controlExecutor.execute { if (active && peers.isEmpty()) coordinator?.sendHello(buildStatusJson()) else { keepAliveTask?.cancel(false); keepAliveTask = null } } },
            KEEPALIVE_MS, KEEPALIVE_MS, TimeUnit.MILLISECONDS
        )
        statsTask?.cancel(false)
        statsTask = timeoutScheduler.scheduleWithFixedDelay(
            { controlExecutor.execute { if (active) reportStats() } },
            STATS_MS, STATS_MS, TimeUnit.MILLISECONDS
        )
        prefetchTask?.cancel(false)
        prefetchTask = timeoutScheduler.scheduleWithFixedDelay(
            { controlExecutor.execute { prefetchAhead() } },
            SCAN_MS, SCAN_MS, TimeUnit.MILLISECONDS
        )
    }
    /**
     * Returns the page, or null when no peers exist, on timeout, on peer failure or on
     * cancellation. Every waiter for a key shares one future, which sends the request only once.
     */
    private fun fetchFromPeers(key: String, timeoutMs: Long?, canceller: TemplateBlockFetcher.CallCanceller?): ByteArray? {
        if (timeoutMs != null && timeoutMs <= 0L) return null
        val ready = peers.values.filter { it.isReady() }
        val directReady = ready.firstOrNull { it.hasKey(key) }
        val hasPending = peers.values.any { !it.isReady() }
        if (ready.isEmpty() && !hasPending) return null
        // With timeoutMs 6000 and a peer that has the key, wait is min(10000, 6000) = 6000; a
        // timeoutMs of 50 is raised to 100.
        val base = when { directReady != null -> REQUEST_HARD_MS; hasPending -> REQUEST_RECONNECT_MS; else -> REQUEST_SOFT_MS }
        val wait = timeoutMs?.let { minOf(base, it.coerceAtLeast(100L)) } ?: base
        // Concurrent callers reuse the existing future, so the first caller's wait sets its
        // timeout.
        val request = pendingRequests.computeIfAbsent(key) { createRequest(wait, directReady, ready, it) }
        var out: ByteArray? = null
        try {
            // Waits in slices of at most 200 ms so a cancel is noticed between them.
            val deadline = System.currentTimeMillis() + wait
            while (out == null) {
                if (canceller?.isCancelled() == true) throw InterruptedIOException("peer cancelado")
                val remaining = deadline - System.currentTimeMillis()
                if (remaining <= 0) return null
                try {
                    out = request.get(remaining.coerceAtMost(WAIT_POLL_MS), TimeUnit.MILLISECONDS)
                } catch (_: TimeoutException) {
                }
            }
        } catch (_: Throwable) {
        }
        return out
    }
    /**
     * True when the page parses as a block and decrypts with the vault key.
     */
    private fun verifyPage(vaultKey: String?, page: ByteArray): Boolean = runCatching {
        val block = TemplateBlockFetcher.parseBlock(page)
        TemplateBlockFetcher.decryptWithKeyOrVault(vaultKey, block.iv, block.payload)
    }.isSuccess
    private fun isMeteredNetwork(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).isActiveNetworkMetered

    /** url STUN inválida é ignorada. */
    private fun buildIceServers(): List<PeerConnection.IceServer> = buildList {
        // Each STUN URL that the builder rejects is skipped without stopping the loop.
        for (url in stunUrls) runCatching { add(PeerConnection.IceServer.builder(url).createIceServer()) }
        val turn = "".trim()
        if (turn.isNotEmpty()) add(
            PeerConnection.IceServer.builder(turn)
                .setUsername("")
                .setPassword("")
                .createIceServer()
        )
    }
    private fun onContentChanged(key: String) {
        // With no session running, or with the same content, nothing is torn down.
        val old = currentKey ?: return
        if (old == key) return
        stopSession(key)
    }
    private fun announceKey(key: String) { coordinator?.sendHave(key) }
    /**
     * Keeps the bucket in 0..99 even for negative hashes: a hash of -7 gives (-7 + 100) % 100 =
     * 93, which a 50% rollout excludes.
     */
    private fun rolloutBucket(): Int = (installId.hashCode() % 100 + 100) % 100
    private fun shortKey(key: String): String = key.substringAfterLast('/').take(28)

    /**
     * Requires initWebRtc to have set peerFactory first.
     */
    private fun createPeer(nodeId: String, initiator: Boolean): BlobPeer =
        BlobPeer(peerFactory!!, buildIceServers(), nodeId, initiator, this, senderExecutor)

    private fun connectPeer(nodeId: String) {
        // Only the side with the lower id initiates, so two peers never both send offers.
        if (!peers.containsKey(nodeId) && isPeerLower(nodeId)) peers[nodeId] = createPeer(nodeId, true)
    }

    private fun addRequest(peer: BlobPeer, key: String) {
        // A peer is recorded as an owner only if it accepted the request.
        if (peer.sendKey(key)) requestOwners[key]?.add(peer.nodeId)
    }

    /**
     * Registers the owner set before sending requests, so early misses and disconnects find it.
     * The timeout fails the future on its own, and completion for any reason cleans up both maps.
     */
    private fun createRequest(
        wait: Long,
        directPeer: BlobPeer?,
        ready: List<BlobPeer>,
        key: String
    ): CompletableFuture<ByteArray> {
        val future = CompletableFuture<ByteArray>()
        val owners = ConcurrentHashMap.newKeySet<String>()
        requestOwners[key] = owners
        val timeout = timeoutScheduler.schedule(
            { future.completeExceptionally(TimeoutException()) },
            wait,
            TimeUnit.MILLISECONDS
        )
        future.whenComplete { _, _ ->
            timeout.cancel(false)
            // The two-argument remove deletes the set only if it is still this request's set.
            requestOwners.remove(key, owners)
            pendingRequests.remove(key)
        }
        // A single peer known to have the key is asked; otherwise every ready peer is asked.
        if (directPeer != null) addRequest(directPeer, key)
        else ready.forEach { addRequest(it, key) }
        return future
    }
    private fun isPeerLower(nodeId: String) = localNodeId < nodeId

    private fun cacheFileFor(key: String): File? = cacheDir?.let { File(it, "${Integer.toHexString(key.hashCode())}.pg") }
    /**
     * The index entry blocks a second write of the same key. The data goes to a temporary file and
     * is then renamed, with a copy if the rename fails, so a reader sees either nothing or a whole
     * page.
     */
    private fun writePage(key: String, bytes: ByteArray) {
        val file = cacheFileFor(key) ?: return
        if (!diskKeys.add(key)) return
        try {
            val temp = File(file.parentFile, "${file.name}.tmp").also { it.writeBytes(bytes) }
            if (!temp.renameTo(file)) { temp.copyTo(file, true); temp.delete() }
            diskOrder.add(key)
            // Evicts in write order until at most DISK_INDEX_LIMIT keys remain.
            while (diskKeys.size > DISK_INDEX_LIMIT) {
                val eviction = diskOrder.poll() ?: break
                if (diskKeys.remove(eviction)) runCatching { cacheFileFor(eviction)?.delete() }
            }
        } catch (_: Throwable) { diskKeys.remove(key) }
    }
    private fun loadFromDisk(key: String): ByteArray? {
        if (!diskKeys.contains(key)) return null
        val f = cacheFileFor(key) ?: return null
        // Drops an index entry whose file has disappeared; a read error gives null but keeps the
        // entry.
        if (!f.isFile) { diskKeys.remove(key); return null }
        return runCatching { f.readBytes() }.getOrNull()
    }
    private fun deleteDiskPage(key: String) {
        diskKeys.remove(key)
        runCatching { cacheFileFor(key)?.delete() }
    }
    /**
     * The index is emptied at once, while files are deleted later on the disk thread after writes
     * already queued.
     */
    private fun clearDiskIndex() {
        diskKeys.clear(); diskOrder.clear()
        val dir = cacheDir
        diskExecutor.execute { runCatching { dir?.listFiles()?.forEach { it.delete() } } }
    }

    /**
     * Yields 8 lowercase hex characters taken from a random UUID.
     */
    private fun newSessionId(): String = UUID.randomUUID().toString().replace("-", "").substring(0, 8).lowercase()
    private fun initSession(app: Context, generation: Int, url: String, tmdb: String?, type: String?, title: String?) {
        val config = loadRemoteConfig(app)
        controlExecutor.execute { initSessionIfCurrent(generation, app, url, tmdb, type, title, config) }
    }

    /**
     * Checks the config gates and rollout, keeps an already running identical session, and
     * otherwise stops the old session before building a new one. On a metered network with
     * wifiOnly set, it returns after that stop, so no session runs.
     */
    private fun initWebRtc(app: Context, url: String, tmdb: String?, type: String?, title: String?, config: RemoteConfig) {
        val coord = config.coordinatorUrl.ifBlank { COORDINATOR_FALLBACK_URL }
        if (!config.enabled || coord.isEmpty()) {
            stopSession(null)
            return
        }
        if (rolloutBucket() >= config.rolloutPercent) {
            stopSession(null)
            return
        }
        val key = contentKeyFor(url)
        if (key == currentKey && coordinator != null && active) return
        stopSession(key)
        if (config.wifiOnly && isMeteredNetwork(app)) return
        val factory = runCatching { peerFactory ?: PeerFactoryHolder.getOrCreate(app) }.getOrElse { t ->
            Log.e(TAG, "init WebRTC falhou", t)
            return
        }
        peerFactory = factory
        stunUrls = config.stunUrls.ifEmpty { stunUrls }
        // Zero or a negative cap means no upload limit.
        seederCapBytes = if (config.seederCapMB > 0) config.seederCapMB.toLong() * 1024 * 1024 else Long.MAX_VALUE
        localNodeId = newSessionId(); currentKey = key
        // Every session starts with an empty disk cache directory.
        cacheDir = File(app.cacheDir, "s2s").apply { mkdirs() }; clearDiskIndex()
        tmdbId = tmdb.orEmpty(); contentType = type.orEmpty(); contentTitle = title.orEmpty()
        active = true
        coordinator = RoomCoordinator(
            coord,
            key,
            "",
            localNodeId,
            http,
            this
        ).also { it.start() }
    }

    /**
     * If the next content matches what setContent last provided, the player's segment list and
     * validator are kept; otherwise they are cleared.
     */
    private fun stopSession(nextKey: String?) {
        val sameKey = nextKey != null && nextKey == contentKey
        keepAliveActive.set(false)
        active = false
        statsTask?.cancel(false); statsTask = null
        keepAliveTask?.cancel(false); keepAliveTask = null
        prefetchTask?.cancel(false); prefetchTask = null
        inFlightPrefetch.clear()
        // Final stats go out before the coordinator closes, and a failure to send them does not
        // stop teardown.
        runCatching { coordinator?.sendStats(peerBytes.get(), cdnBytes.get(), peerHits.get(), cdnHits.get()) }
        coordinator?.close(); coordinator = null
        peers.values.forEach { it.close() }; peers.clear()
        // Iterates a copy because each completion removes its entry through whenComplete.
        pendingRequests.values.toList().forEach { it.completeExceptionally(CancellationException("stop")) }
        pendingRequests.clear(); requestOwners.clear()
        memCache.evictAll()
        clearDiskIndex()
        if (!sameKey) { segmentKeys = emptyList(); keyIndexes.clear(); pageValidator = null; contentKey = null }
        segmentIndex = 0
        peerHits.set(0); cdnHits.set(0); peerBytes.set(0); cdnBytes.set(0); uploadedBytes.set(0)
        currentKey = null
    }

    /**
     * The install id is created once and saved, so rollout buckets stay stable across runs. A
     * successful fetch is saved as the fallback, and defaults apply only when no saved config
     * parses.
     */
    private fun loadRemoteConfig(app: Context): RemoteConfig {
        val store = app.getSharedPreferences("s2s", Context.MODE_PRIVATE)
        if (installId.isEmpty()) {
            installId = store.getString("install_id", null) ?: UUID.randomUUID().toString().also {
                store.edit().putString("install_id", it).apply()
            }
        }
        val url = CONFIG_URL.trimEnd('/') + "/s2s/config"
        val remote = runCatching {
            val request = f0_2.a_2()
                .s(url)
                .l("Accept", "application/json")
                .e()
                .b()
            configClient.b(request).execute().use { response ->
                if (!response.F()) return@runCatching null
                val body = response.d() ?: return@runCatching null
                JSONObject(body.u() ?: return@runCatching null).toRemoteConfig()
            }
        }.getOrNull()
        if (remote != null) {
            runCatching { store.edit().putString("config", remote.toJson().toString()).apply() }
            return remote
        }
        store.getString("config", null)?.let { cached ->
            runCatching { return JSONObject(cached).toRemoteConfig() }
        }
        // Defaults enable the peer path for every install, keep the current STUN list, and allow
        // only unmetered networks.
        return RemoteConfig(true, 100, COORDINATOR_FALLBACK_URL, stunUrls, DEFAULT_CAP_MB, true)
    }

    /**
     * Missing fields take their defaults, and a rolloutPercent of 150 is clamped to 100.
     */
    private fun JSONObject.toRemoteConfig(): RemoteConfig {
        val stun = optJSONArray("stunUrls")?.let { array ->
            buildList { repeat(array.length()) { add(array.optString(it)) } }
        }.orEmpty()
        return RemoteConfig(
            optBoolean("enabled", true),
            optInt("rolloutPercent", 100).coerceIn(0, 100),
            optString("coordinatorUrl", COORDINATOR_FALLBACK_URL),
            stun,
            optInt("seederCapMB", DEFAULT_CAP_MB),
            optBoolean("wifiOnly", true)
        )
    }

    /**
     * Writes the same field names that toRemoteConfig reads, so a saved config reads back
     * unchanged.
     */
    private fun RemoteConfig.toJson() = JSONObject()
        .put("enabled", enabled)
        .put("rolloutPercent", rolloutPercent)
        .put("coordinatorUrl", coordinatorUrl)
        .put("stunUrls", JSONArray(stunUrls))
        .put("seederCapMB", seederCapMB)
        .put("wifiOnly", wifiOnly)

    private const val TAG = "S2S"

    // ── BlobPeerEvents / RoomCoordinator.CoordinatorListener ──
    @Throws(JSONException::class)
    override fun sendSignal(nodeId: String, type: String, sdp: String) {
        coordinator?.sendSdp(type, nodeId, sdp)
    }
    @Throws(JSONException::class)
    override fun sendCandidate(nodeId: String, candidate: IceCandidate) {
        coordinator?.sendIce(nodeId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)
    }
    /**
     * Peer callbacks hop onto the control thread before touching shared maps.
     */
    override fun onPeerOpen(nodeId: String) { controlExecutor.execute { sendHaveList(nodeId) } }
    override fun onPeerLost(nodeId: String) { controlExecutor.execute { removePeer(nodeId) } }

    override fun onBlobReceived(nodeId: String, key: String, page: ByteArray) {
        controlExecutor.execute { deliverPage(key, page) }
    }
    override fun onRemoteKeyMissing(nodeId: String, key: String) {
        controlExecutor.execute { requestOwners[key]?.let { it.remove(nodeId); if (it.isEmpty()) pendingRequests[key]?.completeExceptionally(IOException("nenhum nó tem o segmento")) } }
    }
    /**
     * Called by peers that are serving uploads; it runs on the caller's thread and reads memory
     * first, then disk.
     */
    override fun loadCached(key: String): ByteArray? = memCache.get(key) ?: loadFromDisk(key)
    override fun onBytesSent(n: Int) { uploadedBytes.addAndGet(n.toLong()) }

    override fun onConnected() { controlExecutor.execute { startTimers() } }            // executa coordinator.sendHello
    override fun onDisconnected() { controlExecutor.execute { logDisconnected() } }
    override fun onMessage2(msg: JSONObject) { controlExecutor.execute { handleMessage(msg) } }

    // ── Despacho de mensagens do coordinator ──
    private fun handleMessage(m: JSONObject) { if (!active) return; dispatchMessage(m) }
    private fun dispatchMessage(m: JSONObject) {
        // Messages without a sender id are dropped.
        val from = m.optString("from").takeIf { it.isNotEmpty() } ?: return
        when (m.optString("type")) {
            "hello" -> { coordinator?.sendHelloReply(from); connectPeer(from) }
            "hello-reply" -> connectPeer(from)
            "offer" -> if (!isPeerLower(from)) {
                // putIfAbsent keeps an existing peer if another thread created one for this node
                // first.
                val peer = peers[from] ?: createPeer(from, false).let { created -> peers.putIfAbsent(from, created) ?: created }
                peer.applyOffer(m.optString("sdp"))
            }
            "answer" -> peers[from]?.applyAnswer(m.optString("sdp"))
            "ice" -> {
                // An ICE message without a candidate object is ignored.
                val c = m.optJSONObject("candidate") ?: return
                peers[from]?.addRemoteCandidate(
                    IceCandidate(
                        c.optString("sdpMid"),
                        c.optInt("sdpMLineIndex"),
                        c.optString("candidate")
                    )
                )
            }
            "have" -> peers[from]?.let { peer -> val key = m.optString("key"); peer.addKeys(listOf(key)); requestPendingFrom(peer, listOf(key)) }
            "inv" -> peers[from]?.let { peer -> m.optJSONArray("keys")?.let { a -> val keys = buildList { repeat(a.length()) { add(a.optString(it)) } }; peer.addKeys(keys); requestPendingFrom(peer, keys); prefetchAhead() } }
            else -> {}
        }
    }

}
