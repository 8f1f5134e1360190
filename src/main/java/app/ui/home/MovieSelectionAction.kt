package app.ui.home

import app.content.movieContentType
import app.content.resolveMovieId
import com.miritro.app.models.Movie
import op.a_2
import op.p_2
import yo.m0_2

/** Resolves and routes a movie-tile selection through the provided callback. */
internal class MovieSelectionAction(
    val callback: p_2<Any?, Any?, Any?>,
    val movie: Movie
) : a_2<Any?> {
    fun perform() {
        callback.invoke(movieContentType(movie), resolveMovieId(movie))
    }

    override fun invoke(): Any? {
        perform()
        return m0_2.a
    }
}
