/*
 * Passes the item's row key to PlaybackCache.launchPull each time the action is invoked.
 */
package continuewatching

import playback.ContinueWatchingItem
import playback.PlaybackCache

internal class RemoveItemAction(
  private val item: ContinueWatchingItem,
) : () -> Unit {
  override fun invoke() {
    PlaybackCache.launchPull(item.rowKey())
  }
}
