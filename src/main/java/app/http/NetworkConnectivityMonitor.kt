/*
 * Watches networks that have internet capability and tells the listener, through onResult, whether
 * any network can currently reach the internet. The constructor registers the network callback;
 * each availability or loss event recomputes connectivity across all known networks before
 * reporting. isOpen reads the same state on demand, and shutdown unregisters the callback so no
 * further events arrive.
 */
package app.http

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

internal class NetworkConnectivityMonitor(
    private val connectivityManager: ConnectivityManager,
    private val listener: Lifecycle.Callback,
) : Lifecycle {
    /**
     * Kept in a field so the very instance registered in init can be unregistered in shutdown.
     */
    private val callback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                dispatchNetworkChange(network, transportAvailable = true)
            }

            override fun onLost(network: Network) {
                dispatchNetworkChange(network, transportAvailable = false)
            }
        }

    init {
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            callback,
        )
    }

    private fun dispatchNetworkChange(
        network: Network,
        transportAvailable: Boolean,
    ) {
        // The network that just changed counts with its reported state; all others by their capabilities.
        val hasConnectivity =
            connectivityManager.allNetworks.any { activeNetwork ->
                if (activeNetwork == network) {
                    transportAvailable
                } else {
                    // For example, when Wi-Fi is lost while cellular still reports internet, this
                    // branch finds cellular and the listener receives true; a network with null
                    // capabilities counts as offline.
                    connectivityManager.getNetworkCapabilities(activeNetwork)
                        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        ?: false
                }
            }
        listener.onResult(hasConnectivity)
    }

    /**
     * Polls current capabilities directly and does not depend on callback events having arrived.
     */
    override fun isOpen(): Boolean =
        connectivityManager.allNetworks.any { network ->
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }

    override fun shutdown() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
