/*
 * Calls the details callback with the item's media type and the content id given at construction.
 */
package continuewatching

import playback.ContinueWatchingItem

internal class OpenItemAction(
  private val onDetail: (String, String) -> Unit,
  private val item: ContinueWatchingItem,
  private val contentId: String,
) : () -> Unit {
  override fun invoke() {
    onDetail(item.mediaType, contentId)
  }
}
