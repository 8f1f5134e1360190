/*
 * Builds a fixed set of vector icons from path strings, each created on first use and then cached
 * for the lifetime of the object. Every private build function passes a name, a primary path
 * string, an optional secondary path string and a fill flag to buildIcon. buildIcon creates a
 * builder, adds the paths through addPaths and finishes it. Outline and filled variants of one
 * icon share identical path strings and differ only in the fill flag, and iconForRoute picks
 * between such a pair from a route name and a selection flag.
 */
package app.icons

import k2.s4_2
import k2.t4_2
import k2.u1_2
import k2.u4_2
import k2.y3_2
import p2.d_2
import p2.j_2
import y3.h_2

object AppIcons2 {
    /**
     * Kotlin's lazy runs each build function at most once, synchronized by default. Repeated reads
     * return the same instance, and icons that are never read are never built.
     */
    private val homeIcon = lazy { buildHome() }
    private val homeFilledIcon = lazy { buildHomeFilled() }
    private val exploreIcon = lazy { buildExplore() }
    private val exploreFilledIcon = lazy { buildExploreFilled() }
    private val shotsIcon = lazy { buildShots() }
    private val shotsFilledIcon = lazy { buildShotsFilled() }
    private val genresIcon = lazy { buildGenres() }
    private val genresFilledIcon = lazy { buildGenresFilled() }
    private val socialIcon = lazy { buildSocial() }
    private val socialFilledIcon = lazy { buildSocialFilled() }
    private val heartIcon = lazy { buildHeart() }
    private val heartFilledIcon = lazy { buildHeartFilled() }
    private val trailerIcon = lazy { buildTrailer() }
    private val shareIcon = lazy { buildShare() }
    private val downloadIcon = lazy { buildDownload() }
    private val sortIcon = lazy { buildSort() }
    private val eyeIcon = lazy { buildEye() }
    private val eyeFilledIcon = lazy { buildEyeFilled() }

    /**
     * Each getter reads its lazy holder, so only the first read of a given getter pays the cost of
     * building the icon.
     */
    val getHomeIcon: d_2 get() = homeIcon.value
    val getHomeFilledIcon: d_2 get() = homeFilledIcon.value
    val getExploreIcon: d_2 get() = exploreIcon.value
    val getExploreFilledIcon: d_2 get() = exploreFilledIcon.value
    val getShotsIcon: d_2 get() = shotsIcon.value
    val getShotsFilledIcon: d_2 get() = shotsFilledIcon.value
    val getGenresIcon: d_2 get() = genresIcon.value
    val getGenresFilledIcon: d_2 get() = genresFilledIcon.value
    val getSocialIcon: d_2 get() = socialIcon.value
    val getSocialFilledIcon: d_2 get() = socialFilledIcon.value
    val getHeartIcon: d_2 get() = heartIcon.value
    val getHeartFilledIcon: d_2 get() = heartFilledIcon.value
    /**
     * Trailer, share, download and sort have outline shapes only, with no filled counterpart to
     * switch to.
     */
    val getTrailerIcon: d_2 get() = trailerIcon.value
    val getShareIcon: d_2 get() = shareIcon.value
    val getDownloadIcon: d_2 get() = downloadIcon.value
    val getSortIcon: d_2 get() = sortIcon.value
    val getEyeIcon: d_2 get() = eyeIcon.value

    /**
     * Returns the filled variant when selected is true, otherwise the outline one. Matching is
     * exact and case-sensitive: iconForRoute("community", true) yields the filled social icon and
     * iconForRoute("favorites", false) the outline heart. iconForRoute("Home", true), or any other
     * unlisted route, yields null, so callers must handle a missing icon.
     */
    fun iconForRoute(route: String, selected: Boolean): d_2? {
        return when (route) {
            "home" -> if (selected) getHomeFilledIcon else getHomeIcon
            "explore" -> if (selected) getExploreFilledIcon else getExploreIcon
            "shots" -> if (selected) getShotsFilledIcon else getShotsIcon
            "genres" -> if (selected) getGenresFilledIcon else getGenresIcon
            "community" -> if (selected) getSocialFilledIcon else getSocialIcon
            "favorites" -> if (selected) getHeartFilledIcon else getHeartIcon
            else -> null
        }
    }

    /**
     * The primary shape is one string holding several subpaths. The empty secondary string adds
     * nothing, because addPaths returns early on blank input.
     */
    private fun buildHome(): d_2 = buildIcon(
        name = "home",
        pathData = "M3 10.5 12 3l9 7.5V20a1 1 0 0 1-1 1H4a1 1 0 0 1-1-1z M9.5 21v-5.5h5V21z",
        secondaryPathData = "",
        filled = false,
    )

    private fun buildHomeFilled(): d_2 = buildIcon(
        name = "homeFilled",
        pathData = "M3 10.5 12 3l9 7.5V20a1 1 0 0 1-1 1H4a1 1 0 0 1-1-1z M9.5 21v-5.5h5V21z",
        secondaryPathData = "",
        filled = true,
    )

    private fun buildExplore(): d_2 = buildIcon(
        name = "explore",
        pathData = "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z M16.2 7.8l-2.1 6.3-6.3 2.1 2.1-6.3z",
        secondaryPathData = "",
        filled = false,
    )

    private fun buildExploreFilled(): d_2 = buildIcon(
        name = "exploreFilled",
        pathData = "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z M16.2 7.8l-2.1 6.3-6.3 2.1 2.1-6.3z",
        secondaryPathData = "",
        filled = true,
    )

    private fun buildShots(): d_2 = buildIcon(
        name = "shots",
        pathData = "M7.5 2.5h9a2 2 0 0 1 2 2v15a2 2 0 0 1-2 2h-9a2 2 0 0 1-2-2v-15a2 2 0 0 1 2-2z M10 8.5v7l5.5-3.5z",
        secondaryPathData = "",
        filled = false,
    )

    private fun buildShotsFilled(): d_2 = buildIcon(
        name = "shotsFilled",
        pathData = "M7.5 2.5h9a2 2 0 0 1 2 2v15a2 2 0 0 1-2 2h-9a2 2 0 0 1-2-2v-15a2 2 0 0 1 2-2z M10 8.5v7l5.5-3.5z",
        secondaryPathData = "",
        filled = true,
    )

    private fun buildGenres(): d_2 = buildIcon(
        name = "genres",
        pathData = "M4 4h6.5v6.5H4z M13.5 4H20v6.5h-6.5z M4 13.5h6.5V20H4z M13.5 13.5H20V20h-6.5z",
        secondaryPathData = "",
        filled = false,
    )

    private fun buildGenresFilled(): d_2 = buildIcon(
        name = "genresFilled",
        pathData = "M4 4h6.5v6.5H4z M13.5 4H20v6.5h-6.5z M4 13.5h6.5V20H4z M13.5 13.5H20V20h-6.5z",
        secondaryPathData = "",
        filled = true,
    )

    /**
     * Social is the only icon here with a secondary path string. Those extra strokes stay unfilled
     * even in socialFilled, because buildIcon always adds the secondary string with filled set to
     * false.
     */
    private fun buildSocial(): d_2 = buildIcon(
        name = "social",
        pathData = "M9 11a4 4 0 1 0 0-8a4 4 0 1 0 0 8z M2.5 20.5V20a5.5 5.5 0 0 1 5.5-5.5h2a5.5 5.5 0 0 1 5.5 5.5v.5z",
        secondaryPathData = "M16 3.3a4 4 0 0 1 0 7.4 M18.5 14.6a5.5 5.5 0 0 1 3 4.9v1",
        filled = false,
    )

    private fun buildSocialFilled(): d_2 = buildIcon(
        name = "socialFilled",
        pathData = "M9 11a4 4 0 1 0 0-8a4 4 0 1 0 0 8z M2.5 20.5V20a5.5 5.5 0 0 1 5.5-5.5h2a5.5 5.5 0 0 1 5.5 5.5v.5z",
        secondaryPathData = "M16 3.3a4 4 0 0 1 0 7.4 M18.5 14.6a5.5 5.5 0 0 1 3 4.9v1",
        filled = true,
    )

    private fun buildHeart(): d_2 = buildIcon(
        name = "heart",
        pathData = "M12 20.5s-7.6-4.6-9.2-9.4C1.7 7.9 3.7 4.5 7.2 4.5c2 0 3.5 1.1 4.8 2.9 1.3-1.8 2.8-2.9 4.8-2.9 3.5 0 5.5 3.4 4.4 6.6-1.6 4.8-9.2 9.4-9.2 9.4z",
        secondaryPathData = "",
        filled = false,
    )

    private fun buildHeartFilled(): d_2 = buildIcon(
        name = "heartFilled",
        pathData = "M12 20.5s-7.6-4.6-9.2-9.4C1.7 7.9 3.7 4.5 7.2 4.5c2 0 3.5 1.1 4.8 2.9 1.3-1.8 2.8-2.9 4.8-2.9 3.5 0 5.5 3.4 4.4 6.6-1.6 4.8-9.2 9.4-9.2 9.4z",
        secondaryPathData = "",
        filled = true,
    )

    private fun buildTrailer(): d_2 = buildIcon(
        name = "trailer",
        pathData = "M6 4h12a2 2 0 0 1 2 2v12a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V6a2 2 0 0 1 2-2z M10 8.5v7l5.5-3.5z",
        secondaryPathData = "",
        filled = false,
    )

    private fun buildShare(): d_2 = buildIcon(
        name = "share",
        pathData = "M18 8a3 3 0 1 0 0-6a3 3 0 1 0 0 6z M6 15a3 3 0 1 0 0-6a3 3 0 1 0 0 6z M18 22a3 3 0 1 0 0-6a3 3 0 1 0 0 6z M8.6 13.5l6.8 4 M15.4 6.5l-6.8 4",
        secondaryPathData = "",
        filled = false,
    )

    private fun buildDownload(): d_2 = buildIcon(
        name = "download",
        pathData = "M12 4v11 M7 10l5 5 5-5 M5 20h14",
        secondaryPathData = "",
        filled = false,
    )

    private fun buildSort(): d_2 = buildIcon(
        name = "sort",
        pathData = "M4 7h11 M4 12h7 M4 17h4 M17 5v14 M14 16l3 3 3-3",
        secondaryPathData = "",
        filled = false,
    )

    private fun buildEye(): d_2 = buildIcon(
        name = "eye",
        pathData = "M2 12s3.6-7 10-7 10 7 10 7-3.6 7-10 7S2 12 2 12z M12 15a3 3 0 1 0 0-6a3 3 0 1 0 0 6z",
        secondaryPathData = "",
        filled = false,
    )

    private fun buildEyeFilled(): d_2 = buildIcon(
        name = "eyeFilled",
        pathData = "M2 12s3.6-7 10-7 10 7 10 7-3.6 7-10 7S2 12 2 12z M12 15a3 3 0 1 0 0-6a3 3 0 1 0 0 6z",
        secondaryPathData = "",
        filled = true,
    )

    private fun buildIcon(name: String, pathData: String, secondaryPathData: String, filled: Boolean): d_2 {
        // All four size arguments are the same 24f, so every icon here is built with identical
        // dimensions whatever its path content.
        val builder = d_2.a_2(
            name,
            h_2(24f),
            h_2(24f),
            24f,
            24f,
        )
        addPaths(builder, pathData, filled)
        // Secondary paths are always added with filled set to false, so they are stroked only, in
        // both the outline and the filled variant.
        addPaths(builder, secondaryPathData, false)
        // f() finishes the builder, and its result is the value the lazy holder caches.
        return builder.f()
    }

    // Every path is stroked; only the filled variants also get a solid fill.
    private fun addPaths(builder: d_2.a_2, pathData: String, filled: Boolean) {
        // Blank input, such as the empty secondaryPathData most icons pass, returns before
        // anything is added, so no empty path reaches the builder.
        if (pathData.isBlank()) return
        // Each string is converted into one node list and added as a single path with one style,
        // however many subpaths it contains.
        val nodes = j_2().a(pathData).d()
        // Fill and stroke use the same color expression, so a filled icon's interior matches its
        // outline. Width 1.8f, together with the same cap and join, applies to every path of every
        // icon.
        builder.d(
            pathData = nodes,
            pathFillType = y3_2.a.a(),
            fill = if (filled) s4_2(u1_2.b.g()) else null,
            stroke = s4_2(u1_2.b.g()),
            strokeLineWidth = 1.8f,
            strokeLineCap = t4_2.a.b(),
            strokeLineJoin = u4_2.a.c(),
        )
    }
}
