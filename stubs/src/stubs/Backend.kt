// Stand-in for the app's backend (app-backend.example and its alternates): each group of routes
// lives in a file of its own and keeps its data under stubs/data.
package stubs

/** A group of the backend's routes. */
interface Routes {
    fun handle(call: Call): Boolean
    fun reset() {}
}

object Backend : Site {
    override val hosts = setOf("app-backend.example", "app-backend-alt.example", "config.miritro.example")

    /** Every group of routes the backend serves. */
    private val routes: List<Routes> = listOf(
        BackendScrapers,
        BackendConfig,
        BackendAuth,
        BackendUpdate,
        BackendApp,
        BackendMusic,
        BackendLiveTv,
        BackendAdmin,
        BackendSubtitles,
    )

    override fun handle(call: Call): Boolean = routes.any { it.handle(call) }
    override fun reset() = routes.forEach { it.reset() }
}
