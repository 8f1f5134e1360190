package app.torsato

import com.miritro.app.models.FavoriteItem

/**
 * Maps a list index to the mapper's value for the item at that index.
 */
class FavoriteIndexMapper(
    private val mapper: (FavoriteItem) -> Any?,
    private val list: List<FavoriteItem>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Index must lie in 0 until list.size, or the lookup throws.
        return mapper(list[i])
    }
}
