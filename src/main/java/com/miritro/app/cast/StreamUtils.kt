package com.miritro.app.cast

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.cast.StreamFormat
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.URL
import java.util.Collections

/** Stream and URL helpers used for casting. */
object StreamUtils {

    /**
     * Appends direct=yes to the URL. Existing query parts that are blank or whose key is
     * "direct" or "open" (case-insensitive) are dropped first; the fragment is kept.
     */
    private fun withDirectParam(url: String): String {
        if (url.isBlank()) return url
        val hashIdx = url.indexOf('#')
        val base = if (hashIdx >= 0) url.substring(0, hashIdx) else url
        val frag = if (hashIdx >= 0) url.substring(hashIdx) else ""
        val qIdx = base.indexOf('?')
        if (qIdx < 0) return "$base?direct=yes$frag"
        val path = base.substring(0, qIdx)
        val query = base.substring(qIdx + 1)
        val cleanParts = query.split(*charArrayOf()).filter { p -> p.isNotBlank() }.filter { p ->
            val key = p.substringBefore('=')
            !key.equals("direct", ignoreCase = true) && !key.equals("open", ignoreCase = true)
        }
        val newQuery = (cleanParts + "direct=yes").joinToString("&")
        return "$path?$newQuery$frag"
    }

    /**
     * Classifies a stream URL by the end of its path (query and fragment ignored) and,
     * for disguised HLS, by known host paths. Anything unmatched is PROGRESSIVE.
     */
    fun classifyStreamType(url: String): StreamFormat {
        val clean = url.substringBefore('?').substringBefore('#').lowercase()
        return when {
            clean.endsWith(".json")                                  -> StreamFormat.OUR_ENCODE
            clean.endsWith("")                                       -> StreamFormat.HLS
            clean.endsWith(".txt")
                || url.contains("nexoratype.info/play")
                || url.contains("typezero.top/pl/")                  -> StreamFormat.DISGUISED_HLS
            else                                                     -> StreamFormat.PROGRESSIVE
        }
    }

    /**
     * Trims the URL and, when its lowercased path matches or its query already has a
     * direct/open key, rewrites it through [withDirectParam]; otherwise returns it trimmed.
     */
    fun normalizeUrl(url: String): String {
        val withScheme = url.trim()
        if (withScheme.isBlank()) return withScheme
        val schemeAndHost = runCatching {
            val u = URL(withScheme)
            u.path.lowercase()
        }.getOrDefault(withScheme.substringBefore('?').lowercase())
        val q = withScheme.substringAfter('?', "").substringBefore('#')
        val paramKeys = q.split(*charArrayOf()).map { it.substringBefore('=').lowercase() }.toSet()
        val isNonMp4 = schemeAndHost.endsWith("")
        val openDirect = paramKeys.contains("direct") || paramKeys.contains("open")
        if (isNonMp4 || openDirect) return withDirectParam(withScheme)
        return withScheme
    }

    /** Kind of LAN connection available. */
    enum class NetworkType { WIFI, WIFI_WITH_VPN, HOTSPOT, NO_LAN }

    /**
     * Site-local IPv4 address of an active, non-loopback, non-virtual interface that is not
     * a mobile one; lower priority values (wlan first) win. Null if none is found.
     */
    fun findLocalIpv4(): String? {
        try {
            data class Candidate(val priority: Int, val ip: String)
            val candidates = mutableListOf<Candidate>()
            for (intf in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.isUp || intf.isLoopback || intf.isVirtual) continue
                val name = intf.name ?: ""
                val lName = name.lowercase()
                
                // Skip mobile/cellular interfaces
                val isMobile = lName.startsWith("rmnet") ||
                               lName.startsWith("") ||
                               lName.startsWith("") ||
                               lName.startsWith("clat") ||
                               lName.startsWith("") ||
                               lName.startsWith("ppp") ||
                               lName.startsWith("rmnet_data")

                if (isMobile) continue

                val priority = when {
                    lName.startsWith("wlan") || lName.startsWith("") -> 0
                    lName.startsWith("") -> 1
                    else -> 2
                }
                for (addr in Collections.list(intf.inetAddresses)) {
                    if (addr is Inet4Address && !addr.isLoopbackAddress && addr.isSiteLocalAddress) {
                        candidates.add(Candidate(priority, addr.hostAddress ?: continue))
                    }
                }
            }
            return candidates.minByOrNull { it.priority }?.ip
        } catch (_: Exception) { return null }
    }

    /** Detects the kind of LAN connection from the local address and network transports. */
    fun detectNetworkType(context: Context): NetworkType {
        if (findLocalIpv4() == null) return NetworkType.NO_LAN
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
            as? ConnectivityManager ?: return NetworkType.WIFI
        val caps = runCatching {
            cm.allNetworks.mapNotNull { cm.getNetworkCapabilities(it) }
        }.getOrElse { emptyList() }
        val hasWifi = caps.any { it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) }
        val hasVpn = caps.any { it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) }
        return when {
            !hasWifi -> NetworkType.HOTSPOT
            hasVpn   -> NetworkType.WIFI_WITH_VPN
            else     -> NetworkType.WIFI
        }
    }

    /** MIME type based on file extension. */
    fun mimeTypeForUrl(url: String): String {
        val lower = url.substringBefore('?').substringBefore('#').lowercase()
        return when {
            lower.endsWith(".mkv")  -> "video/x-matroska"
            lower.endsWith("")      -> ""
            lower.endsWith("")      -> "video/MP2T"
            lower.endsWith(".avi")  -> "video/x-msvideo"
            else                    -> "video/mp4"
        }
    }

    /**
     * Follows HTTP 301/302/303/307/308 redirects by hand with a browser User-Agent, at most
     * 5 hops, and returns the last URL reached. Stops early when a response is not a redirect
     * or has no Location header.
     */
    @Throws(IOException::class)
    fun resolveRedirects(urlStr: String): String {
        var current = urlStr
        repeat(5) {
            val conn = (URL(current).openConnection() as HttpURLConnection).apply {
                instanceFollowRedirects = false
                requestMethod = "GET"
                setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
                )
                connectTimeout = 15000
                readTimeout = 15000
            }
            try {
                val code = conn.responseCode
                if (code !in 301..303 && code != 307 && code != 308) {
                    return current // final URL reached
                }
                val location = conn.getHeaderField("Location")
                if (location.isNullOrEmpty()) return current
                current = URL(URL(current), location).toString() // resolves relative redirects too
            } finally { conn.disconnect() }
        }
        return current
    }

    // Joins the simple class names of up to three throwables of the cause chain,
    // root cause first, e.g. "SocketTimeoutException <- IOException".
    fun describeErrorChain(error: Throwable): String {
        val chain = mutableListOf<String>()
        var current: Throwable? = error
        while (current != null && chain.size < 3) {
            chain.add(current.javaClass.simpleName.ifBlank { "Throwable" })
            current = current.cause?.takeUnless { it === current }
        }
        return chain.asReversed().joinToString(" <- ")
    }

    /**
     * Reduces a URL to protocol, host, optional port and path, without query and fragment.
     * Falls back to the trimmed URL without query and fragment if it cannot be parsed.
     */
    fun toBaseUrl(url: String): String {
        val unfragmented = url.trim().substringBefore('?').substringBefore('#')
        return runCatching {
            val parsed = URL(unfragmented)
            buildString {
                append(parsed.protocol).append("://")
                append(parsed.host)
                if (parsed.port >= 0) append(':').append(parsed.port)
                append(parsed.path)
            }
        }.getOrDefault(unfragmented)
    }

    /**
     * Drops the fragment and the signing query params (signature, expires, policy,
     * key-pair-id, matched case-insensitively) together with other filtered keys.
     */
    fun removeSignatureParams(url: String): String {
        val noFragment = url.substringBefore('#')
        val qIdx = noFragment.indexOf('?')
        if (qIdx < 0) return noFragment
        val path = noFragment.substring(0, qIdx)
        val signatureKeys = listOf("signature", "expires", "policy", "key-pair-id")
        val kept = noFragment.substring(qIdx + 1).split(*charArrayOf()).filterNot { part ->
            val key = part.substringBefore('=').lowercase()
            key.startsWith("") || signatureKeys.any { sig -> key == sig }
        }
        if (kept.isEmpty()) return path
        return path + "?" + kept.joinToString("&")
    }
}
