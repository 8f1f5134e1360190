package app.ui.home

import com.miritro.app.models.Movie
import op.l_2

/** Returns the content-type key for a Top 10 row entry (always "top10Card"). */
class Top10CardTypeProvider(
    val items: List<Any?>
) : l_2<Any?, Any?> {
    fun contentTypeAt(index: Int): Any? {
        // A non-Movie or null item throws before the constant is returned.
        items[index] as Movie
        // Every valid index gives the same key.
        return "top10Card"
    }

    override fun invoke(p1: Any?): Any? {
        return contentTypeAt((p1 as Number).toInt())
    }
}
