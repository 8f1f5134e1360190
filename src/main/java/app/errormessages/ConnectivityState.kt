/*
 * Keeps one process-wide online flag in a StateFlow that reads as online until
 * registerNetworkCallback checks the active network and installs a default-network callback, which
 * then rewrites the flag on each network event. The ConnectivityManager stored during registration
 * is reused by refresh. Until a manager has been stored, refresh does nothing.
 */
package app.errormessages

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object ConnectivityState {
    /**
     * True means online, so callers see online before registration or when no ConnectivityManager
     * is available.
     */
    private val state = MutableStateFlow(true)

    val flow = state.asStateFlow()

    val isOffline: Boolean
        get() = !state.value

    /**
     * Set only after registerDefaultNetworkCallback returns, so after a failed attempt a later
     * call tries again.
     */
    @Volatile
    private var registered = false

    private var connectivityManager: ConnectivityManager? = null

    /** Registra callback único para atualizar o estado de rede globalmente. */
    fun registerNetworkCallback(context: Context) {
        if (registered) return
        runCatching {
            val appContext = context.applicationContext
            val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return
            connectivityManager = manager
            // Seeds the flag from the current network, since the callback may not fire until
            // something changes.
            state.value = isActiveNetworkValid(manager)

            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // If the new network's capabilities cannot be read yet, it is taken as online.
                    state.value = hasInternetCapability(manager, network) ?: true
                }

                override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                    state.value = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }

                override fun onLost(network: Network) {
                    // Recomputes from whatever network is active now, so losing Wi-Fi while mobile
                    // data is up keeps the flag online.
                    state.value = isActiveNetworkValid(manager)
                }

                override fun onUnavailable() {
                    state.value = false
                }
            }

            manager.registerDefaultNetworkCallback(callback)
            registered = true
        }.onFailure {
            Log.w("ConnectivityState", "Falha ao registrar callback de rede", it)
        }
    }

    fun refresh() {
        val manager = connectivityManager ?: return
        // Any failure is swallowed and the previous value stays.
        runCatching {
            state.value = isActiveNetworkValid(manager)
        }
    }

    /** Em caso de erro ao consultar a rede, assume que está online. */
    private fun isActiveNetworkValid(manager: ConnectivityManager): Boolean {
        // No active network gives false, and unreadable capabilities also give false. Only an
        // exception while querying gives true.
        return runCatching {
            val network = manager.activeNetwork ?: return false
            hasInternetCapability(manager, network) ?: false
        }.getOrDefault(true)
    }

    /**
     * Null means the capabilities could not be read or the query threw, and each caller decides
     * what null counts as.
     */
    private fun hasInternetCapability(manager: ConnectivityManager, network: Network): Boolean? {
        return runCatching {
            manager.getNetworkCapabilities(network)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }.getOrNull()
    }
}
