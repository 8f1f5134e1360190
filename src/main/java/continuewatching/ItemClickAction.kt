/*
 * Handles a row tap: a blank video URL with a details callback and a non-blank content id opens
 * details, and anything else plays the item's converted session.
 */
package continuewatching

import playback.ContinueWatchingItem
import playback.PlayerSession

internal class ItemClickAction(
  private val onDetail: ((String, String) -> Unit)?,
  private val item: ContinueWatchingItem,
  private val onPlay: (PlayerSession) -> Unit,
) : () -> Unit {
  override fun invoke() {
    val detail = onDetail
    val contentId = item.contentId?.takeIf { it.isNotBlank() }
    if (item.videoUrl.isBlank() && detail != null && contentId != null) {
      detail(item.mediaType, contentId)
      return
    }
    onPlay(item.toPlaybackItem())
  }
}
