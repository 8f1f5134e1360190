/*
 * Renders one favorites row of a lazy list: invoke unpacks the untyped lazy-list arguments and
 * passes them to drawItem, which takes favorites[index] and gives the card two remembered actions.
 * The open action forwards the item's key and content type to onFavoriteClick. The remove action
 * calls the API on scope and, on success, rewrites itemsState and saves that list to the content
 * cache. Request failures go into errorState instead of being thrown.
 */
package app.torsato

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import app.auth2.ApiClient
import app.auth.ContentCacheRepository
import app.content.favoriteContentType
import app.errormessages.ErrorMessages

import com.miritro.app.models.FavoriteItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lazy list item content for favorites: renders a favorite card with open and remove actions.
 */
class FavoriteItemContent(
    private val favorites: List<FavoriteItem>,
    private val onFavoriteClick: (String, String) -> Unit,
    private val scope: CoroutineScope,
    private val typeState: MutableState<Map<String, String>>,
    private val itemsState: MutableState<List<FavoriteItem>>,
    private val errorState: MutableState<String?>
) : (Any?, Any?, Any?, Any?) -> Any? {
    /**
     * The arguments must be a LazyItemScope, a Number index, a Composer and a Number of changed
     * flags, in that order; any other type fails the cast with ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        drawItem(p1 as LazyItemScope, (p2 as Number).toInt(), p3 as Composer, (p4 as Number).toInt())
        return Unit
    }

    /**
     * Renders a favorite item card with clickable content or removal button.
     */
    fun drawItem(e: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // When the caller leaves the 6 bits of changed unset, the composer compares e itself. For
        // changed = 0 and an unchanged scope, dirty becomes 2, and the 16 added below for an
        // unchanged index gives 18.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(e)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // With dirty = 18, 18 and 0x93 is 18, not 146, so shouldExecute gets true. This method
        // adds only 2, 4, 16 or 32, so reaching 146 also needs the 128 bit from the caller's
        // changed.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val item = favorites[index]
            composer.startReplaceGroup(43734985)
            val resolvedTypes = getFavoriteResolvedTypes(typeState)
            val navigateChanged = composer.changed(item) or composer.changed(onFavoriteClick)
            // Each rememberedValue call reads the next remembered slot, so navigate and removeItem
            // must be read in this order on every composition.
            var navigate = composer.rememberedValue()
            if (navigateChanged || navigate == Composer.Empty) {
                navigate = fun() {
                    val key = getFavoriteKeyOrNull(item)
                    if (key != null) {
                        onFavoriteClick(key, favoriteContentType(item))
                    }
                }
                composer.updateRememberedValue(navigate)
            }
            val removeChanged = composer.changedInstance(scope) or composer.changed(item)
            var removeItem = composer.rememberedValue()
            if (removeChanged || removeItem == Composer.Empty) {
                removeItem = fun() {
                    scope.launch {
                        try {
                            // A null key ends the coroutine before any request, so nothing changes
                            // and no error is shown.
                            val key2 = getFavoriteKeyOrNull(item) ?: return@launch
                            val contentType = favoriteContentType(item)
                            val resp = ApiClient.getApiService().removeFavorite(contentType, key2)
                            if (!resp.isSuccessful) {
                                setErrorMessage(errorState, ErrorMessages.responseMessage(resp))
                            } else {
                                val updated = mutableListOf<FavoriteItem>()
                                for (fav in getFavoriteItems(itemsState)) {
                                    // Every favorite sharing the removed key is dropped. The list
                                    // is read from itemsState when the response arrives, not from
                                    // favorites.
                                    if (getFavoriteKey(fav) != getFavoriteKey(item)) {
                                        updated.add(fav)
                                    }
                                }
                                setFavorites(itemsState, updated)
                                ContentCacheRepository.saveCachedList(getFavoriteItems(itemsState))
                            }
                        } catch (ex: Exception) {
                            // Any Exception from the request or the update becomes an error
                            // message instead of reaching the scope.
                            setErrorMessage(errorState, ErrorMessages.throwableMessage(ex))
                        }
                    }
                }
                composer.updateRememberedValue(removeItem)
            }
            @Suppress("UNCHECKED_CAST")
            favoriteListCardPublic(item, resolvedTypes, navigate as () -> Unit, removeItem as () -> Unit, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
