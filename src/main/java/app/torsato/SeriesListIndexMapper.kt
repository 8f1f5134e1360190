package app.torsato

import com.miritro.app.models.TorsaTo

/**
 * Maps a list index to the mapper's value for the item at that index.
 */
class SeriesListIndexMapper(
    private val mapper: (TorsaTo) -> Any?,
    private val list: List<TorsaTo>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Index must lie in 0 until list.size, or the lookup throws.
        return mapper(list[i])
    }
}
