/*
 * Each constant carries the exact query value sent for the feed.
 */
package newepisodes

/** The feed scope NewEpisodesViewModel asks `/feed/new-episodes` for. */
enum class Scope(val apiValue: String) {
    All("all"),
    Favorites("favorites"),
}
