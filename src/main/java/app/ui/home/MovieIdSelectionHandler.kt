package app.ui.home

import app.content.movieContentType
import com.miritro.app.models.Movie
import op.l_2
import op.p_2
import yo.m0_2

/** Passes the movie content type and the selected id to the provided callback. */
internal class MovieIdSelectionHandler(
    val callback: p_2<Any?, Any?, Any?>,
    val movie: Movie
) : l_2<Any?, Any?> {
    fun handleSelectedId(selectedId: String) {
        callback.invoke(movieContentType(movie), selectedId)
    }

    override fun invoke(p1: Any?): Any? {
        // The argument must be a String or the cast throws ClassCastException.
        handleSelectedId(p1 as String)
        return m0_2.a
    }
}
