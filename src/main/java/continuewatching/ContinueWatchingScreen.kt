/*
 * Shows the saved playback entries from PlaybackCache as a lazy list below a header and title.
 * When there are no entries, it shows an empty state whose action runs the search callback. The
 * list builder drops rows whose key repeats, then builds click, remove and details actions for
 * each row. Each action is held in remember, so recompositions reuse the same instance while its
 * inputs stay the same.
 */
package continuewatching

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.Text
import components.AppEmptyState
import components.AppHeader
import components.ContinueWatchingRow
import playback.ContinueWatchingItem
import playback.PlaybackCache
import playback.PlayerSession
import app.icons.StrokeIcons
import theme.contentColorValue
import theme.progressColorValue
import theme.themeBackground

@Composable
fun ContinueWatchingScreen(
  onPlayClick: (PlayerSession) -> Unit,
  onProfileClick: () -> Unit,
  onSearchClick: () -> Unit,
  bottomPadding: Dp = 80.dp,
  onDetailClick: ((String, String) -> Unit)? = null,
) {
  // The initial value is an empty list, so the empty state shows until the cache's flow first
  // emits.
  val items by PlaybackCache.observeAll().collectAsState(initial = emptyList())
  Column(
    modifier = Modifier.fillMaxSize().background(themeBackground()),
  ) {
    AppHeader(onProfileClick, onSearchClick, "Conta")
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 18.dp, bottom = 10.dp)) {
      Text(
        "Continuar assistindo",
        color = contentColorValue(),
        fontSize = 20.sp,
        lineHeight = 26.sp,
        fontWeight = FontWeight.Bold,
      )
      Text(
        "Volte exatamente de onde parou",
        modifier = Modifier.padding(top = 4.dp),
        color = progressColorValue(),
        fontSize = 12.sp,
        lineHeight = 16.sp,
      )
    }
    if (items.isEmpty()) {
      // Only half the bottom padding goes below the empty state, which is 40.dp with the default
      // 80.dp.
      AppEmptyState(
        StrokeIcons.getPlayCircleIcon(),
        "Nada come\u00e7ado ainda",
        "Comece um filme ou epis\u00f3dio e ele aparece aqui.",
        modifier = Modifier.padding(bottom = bottomPadding / 2),
        actionText = "Explorar t\u00edtulos",
        onAction = onSearchClick,
        trailingIcon = StrokeIcons.getSearchIcon(),
      )
    } else {
      // With the default 80.dp, the last row gets 98.dp of space below it.
      LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = bottomPadding + 18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        populateLazyList(items, onDetailClick, onPlayClick)
      }
    }
  }
}

private fun LazyListScope.populateLazyList(
  items: List<ContinueWatchingItem>,
  onDetailClick: ((String, String) -> Unit)?,
  onPlayClick: (PlayerSession) -> Unit,
) {
  // This stays the caller's own list unless a duplicate turns up, so the usual case makes no copy.
  var renderItems = items
  // Rows sharing a key are dropped so the lazy list keys stay unique.
  if (renderItems.size >= 2) {
    val seenKeys = HashSet<String>(renderItems.size * 2)
    val uniqueItems = ArrayList<ContinueWatchingItem>(renderItems.size)
    var hasDuplicates = false
    for (item in renderItems) {
      val key: String? = item.rowKey()
      // The first row with a given key is kept and later rows with that key are skipped. Rows
      // whose key is null are never compared and are always kept. For example, keys a, b, a, null
      // render as a, b, null.
      if (key != null && !seenKeys.add(key)) {
        hasDuplicates = true
        continue
      }
      uniqueItems.add(item)
    }
    if (hasDuplicates) {
      renderItems = uniqueItems
    }
  }
  items(renderItems, key = { it.rowKey() }) { item ->
    val onItemClick = remember(onDetailClick, item, onPlayClick) {
      ItemClickAction(onDetailClick, item, onPlayClick)
    }
    val onRemove = remember(item) { RemoveItemAction(item) }
    // A row gets a details action only when a details callback was passed and the item has a
    // non-blank content id; otherwise it gets null.
    val onOpenDetails = if (onDetailClick == null) {
      null
    } else {
      val contentId = item.contentId?.takeIf { it.isNotBlank() }
      if (contentId == null) null else remember(onDetailClick, item, contentId) {
        OpenItemAction(onDetailClick, item, contentId)
      }
    }
    ContinueWatchingRow(item, onItemClick, onRemove, onOpenDetails = onOpenDetails, enabled = true)
  }
  // A 4.dp spacer is added after the last row.
  item { Spacer(Modifier.height(4.dp)) }
}
