package app.ui.community

import cq.g_2
import j1.e6_2
import wp.s_2

// Runs the stored callback whenever an emitted tag mentions "creator-vip".
internal class RalbeRoTagListener(private val state: e6_2) : g_2<String> {
    /**
     * Tags without the marker are ignored. The callback is fetched from state again on every
     * match.
     */
    override suspend fun b(value: String) {
        if (s_2.U(value, "creator-vip")) {
            ralbeRoCallback(state).invoke()
        }
    }
}
