/*
 * A Coil Mapper that tests the string against one anchored regex and, on a match, prefixes a fixed
 * image host and size path.
 */
package metadata

import coil.map.Mapper
import coil.request.Options

/**
 * Coil mapper for TMDB image paths: a bare path such as "/cYjdacskAhvWdjhxsSdhop1SxON.jpg" becomes
 * its URL on TMDB's image host. Any other string is left to Coil's own mappers.
 */
class TmdbMetadata : Mapper<String, String> {
    /**
     * Only a single leading segment matches: a second slash, a dot in the name or an uppercase
     * extension fails and yields null.
     */
    private val tmdbPath = Regex("^/[A-Za-z0-9_-]+\\.(jpg|jpeg|png|webp|svg)$")

    override fun map(data: String, options: Options): String? =
        if (tmdbPath.matches(data)) "https://image.tmdb.org/t/p/w500$data" else null
}
