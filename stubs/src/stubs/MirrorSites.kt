// Stand-in for the movie mirror sites the scraper engine reads (the "vega" and "rog" mirrors):
// listing pages with poster cards, the 2026 and category listings, the ts-search.php JSON search
// and the post pages with synopsis, IMDb rating, director, stars and download-host links; each
// post's poster (/wp-content/uploads/...), sized or not, is an image Call.image makes.
// Data: stubs/data/mirrors.json (posts per mirror). vegamovies-new.example is a second domain of the
// "vega" mirror (an admin can move the app to it); a host taken `down` answers 503 until reset().
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

object MirrorSites : Site {
    private val mirrorOf = mapOf("new3.vegamovies.futbol" to "vega", "vegamovies-new.example" to "vega", "rogmovies.onl" to "rog")
    override val hosts = mirrorOf.keys

    private var posts: Map<String, List<JsonObject>> = emptyMap()
    /** Hosts that are down. */
    val down = mutableSetOf<String>()

    override fun reset() {
        val root = JsonParser.parseString(File(StubServer.dataDir, "mirrors.json").readText()).asJsonObject
        posts = root.keySet().associateWith { k -> root.getAsJsonArray(k).map { it.asJsonObject } }
        down.clear()
    }

    private const val PAGE_SIZE = 4

    override fun handle(call: Call): Boolean {
        val list = posts[mirrorOf[call.host]] ?: return false
        if (call.host in down) { call.text(503, "Service Unavailable"); return true }
        val base = "https://${call.host}"
        val path = call.path
        when {
            path == "/" || path.isEmpty() -> call.text(200, listing(base, list.take(PAGE_SIZE)), "text/html")
            path.matches(Regex("/page/\\d+/?")) -> {
                val page = path.removePrefix("/page/").trimEnd('/').toInt()
                val items = list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
                if (items.isEmpty()) call.text(404, "<html><body>Page not found</body></html>", "text/html")
                else call.text(200, listing(base, items), "text/html")
            }
            path.startsWith("/movies-by-year/") -> {
                val year = path.removePrefix("/movies-by-year/").trimEnd('/')
                call.text(200, listing(base, list.filter { it.str("title").contains("($year)") }), "text/html")
            }
            path.startsWith("/category/") -> {
                // A category listing holds every post in it on one page, and a path such as
                // /category/x/page/2/ is read as category "x/page/2" and gives an empty listing
                // with 200, where WordPress pages its category archives and answers a page past
                // the last with 404.
                val cat = path.removePrefix("/category/").trimEnd('/')
                call.text(200, listing(base, list.filter { p -> p.getAsJsonArray("categories").any { it.asString == cat } }), "text/html")
            }
            path.startsWith("/wp-content/uploads/") -> {
                // WordPress serves an upload under its own name and its sizes' (-300x450).
                val size = Regex("-\\d+x\\d+(?=\\.\\w+$)")
                if (list.none { it.str("poster").replace(size, "") == path.replace(size, "") }) return false
                call.image()
            }
            path == "/ts-search.php" -> {
                val words = (call.query["q"] ?: "").lowercase().split(Regex("[^a-z0-9]+")).filter { it.isNotBlank() }
                val hits = list.filter { p -> words.isNotEmpty() && words.all { p.str("title").lowercase().contains(it) } }
                val arr = com.google.gson.JsonArray()
                hits.forEach { p ->
                    arr.add(JsonObject().apply {
                        add("document", JsonObject().apply {
                            addProperty("id", p.str("imdb").removePrefix("tt"))
                            addProperty("post_title", p.str("title"))
                            addProperty("permalink", "$base/${p.str("slug")}/")
                            addProperty("imdb_id", p.str("imdb"))
                            addProperty("post_thumbnail", base + p.str("poster"))
                            addProperty("movie_quality", p.str("quality"))
                        })
                    })
                }
                call.json(200, JsonObject().apply { add("hits", arr); addProperty("found", hits.size) }.toString())
            }
            else -> {
                val post = list.firstOrNull { path.trim('/') == it.str("slug") } ?: return false
                call.text(200, postPage(base, post), "text/html")
            }
        }
        return true
    }

    private fun JsonObject.str(k: String) = get(k)?.asString ?: ""

    private fun listing(base: String, items: List<JsonObject>) = buildString {
        append("<html><body><div class=\"grid\">")
        items.forEach { p ->
            append("<a href=\"$base/${p.str("slug")}/\"><div class=\"poster-card\">")
            append("<img data-src=\"$base${p.str("poster")}\" src=\"data:image/gif;base64,R0lGOD\">")
            append("<span class=\"poster-title\">${p.str("title")}</span>")
            append("<span class=\"poster-quality\">${p.str("quality")}</span></div></a>")
        }
        append("</div></body></html>")
    }

    private fun postPage(base: String, p: JsonObject) = buildString {
        append("<html><head><title>${p.str("title")}</title></head><body><article>")
        append("<h1>${p.str("title")}</h1>")
        append("<p>IMDb Rating:- ${p.str("rating")}/10<br>\nDirector: ${p.str("director")}<br>\nStars: ${p.str("stars")}</p>\n")
        append("<h3>SYNOPSIS/PLOT:</h3>\n<p>${p.str("synopsis")}</p>\n")
        var heading = ""
        p.getAsJsonArray("links").map { it.asJsonObject }.forEach { l ->
            if (l.str("heading") != heading) { heading = l.str("heading"); append("<h3>$heading</h3>\n") }
            append("<p><a href=\"${l.str("href")}\">${l.str("label")}</a></p>\n")
        }
        append("<img src=\"$base${p.str("poster")}\"></article></body></html>")
    }
}
