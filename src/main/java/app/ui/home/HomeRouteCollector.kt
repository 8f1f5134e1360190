package app.ui.home

import cq.g_2

/** Refreshes the home feed when the route signals "home" navigation. */
internal class HomeRouteCollector(
    val viewModel: HomeViewModel
) : g_2<Any?> {
    override suspend fun b(value: Any?) {
        // A non-String value throws ClassCastException.
        onRouteChanged(value as String)
    }

    suspend fun onRouteChanged(route: String) {
        // Only the exact string "home" triggers a refresh; "Home" or "home/" are ignored.
        if (route == "home") viewModel.refresh()
    }
}
