// Stand-in for the image hosts the app's own code names (MiritroCatalog's posters and backdrops, the built-in
// live-TV channels' logos): each image path is answered as the small one-colour picture Call.image makes.
package stubs

object ImageHosts : Site {
    override val hosts = setOf(
        "m.media-amazon.com", "image.tmdb.org", "images.slivcdn.com",
        "jiotvimages.cdn.jio.com", "xstreamcp-assets-msp.streamready.in",
    )

    override fun handle(call: Call): Boolean {
        if (call.method != "GET" || !call.path.matches(Regex(".+\\.(jpe?g|png|webp)", RegexOption.IGNORE_CASE))) return false
        call.image()
        return true
    }
}
