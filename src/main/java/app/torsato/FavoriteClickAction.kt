/*
 * Click handler that passes a favorite's key and content type to onSubmit, and does nothing when
 * the item has no key.
 */
package app.torsato

import app.content.favoriteContentType
import com.miritro.app.models.FavoriteItem

private class FavoriteClickAction(
    private val item: FavoriteItem,
    private val onSubmit: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val key = item.getFavoriteKeyOrNull() ?: return
        onSubmit(key, item.favoriteContentType())
    }
}
