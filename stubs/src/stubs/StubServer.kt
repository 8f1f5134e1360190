// Stand-in for the servers the app talks to, which can't be had here: one process serving http
// (port 80) and https (port 443) on 127.0.0.1 (or the address in -Dstubs.bind) for every host name in stubs/hosts, dispatching by
// the Host header to the site that serves it. Each site keeps its data under stubs/data.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** One request as a site sees it. */
class Call(val exchange: HttpExchange) {
    val host: String = (exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.rawPath
    val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
    val body: String by lazy { exchange.requestBody.readBytes().toString(Charsets.UTF_8) }
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    val bearer: String? get() = header("Authorization")?.removePrefix("Bearer ")?.trim()

    fun send(status: Int, bytes: ByteArray, type: String, headers: Map<String, String> = emptyMap()) {
        exchange.responseHeaders.add("Content-Type", type)
        headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
    fun json(status: Int, text: String) = send(status, text.toByteArray(), "application/json")
    fun text(status: Int, text: String, type: String = "text/plain") = send(status, text.toByteArray(), type)
    /** The image a page or data names at this path: a small PNG of one colour, made from its file name. */
    fun image() {
        val picture = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        picture.setRGB(0, 0, 16, 16, IntArray(256) { path.substringAfterLast('/').hashCode() }, 0, 16)
        send(200, ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray(), "image/png")
    }

    private companion object {
        fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
    }
}

/** A server the app talks to: the hosts it answers for, and how it answers. */
interface Site {
    val hosts: Set<String>
    /** Answers the call; returns false when it has no such route (the server answers 404). */
    fun handle(call: Call): Boolean
    /** Forgets what tests changed: back to the data under stubs/data. */
    fun reset() {}
}

object StubServer {
    /** Every site the stand-in serves. */
    val sites: List<Site> = listOf(
        Backend,
        MirrorSites,
        DownloadHosts,
        MovieBoxApi,
        SportsFeeds,
        LiveTvOrigin,
        ImageHosts,
    )

    val dataDir: File = File(System.getProperty("stubs.data", "stubs/data")).absoluteFile

    private val bind: String = System.getProperty("stubs.bind", "127.0.0.1")
    private var servers: List<HttpServer>? = null
    private const val RUNNING = "stubs.StubServer.running"

    /** Starts the servers once per JVM (per sandbox copy); later calls only reset the sites' data. */
    @Synchronized
    fun start() {
        sites.forEach { it.reset() }
        if (servers != null && System.getProperties()[RUNNING] === servers) return
        // Each Robolectric sandbox loads its own copy of this object: servers another copy
        // started in this JVM are stopped, so this copy's sites answer.
        (System.getProperties()[RUNNING] as? List<*>)?.forEach { (it as? HttpServer)?.stop(0) }
        val executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(bind, 80), 64)
        http.createContext("/") { dispatch(Call(it)) }
        http.executor = executor
        http.start()
        val https = HttpsServer.create(InetSocketAddress(bind, 443), 64)
        https.httpsConfigurator = HttpsConfigurator(sslContext())
        https.createContext("/") { dispatch(Call(it)) }
        https.executor = executor
        https.start()
        servers = listOf(http, https).also { System.getProperties()[RUNNING] = it }
    }

    private fun dispatch(call: Call) {
        try {
            val site = sites.firstOrNull { call.host in it.hosts }
            if (site == null || !site.handle(call)) call.json(404, """{"error":"Not found"}""")
        } catch (e: Exception) {
            e.printStackTrace()
            try { call.json(500, """{"error":"${e.message}"}""") } catch (_: Exception) {}
        }
    }

    private fun sslContext(): SSLContext {
        val password = System.getProperty("javax.net.ssl.trustStorePassword", "stubs-pass").toCharArray()
        val store = KeyStore.getInstance("JKS")
        File(System.getProperty("javax.net.ssl.trustStore", "target/stubs.jks")).inputStream().use { store.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(store, password)
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }
}
