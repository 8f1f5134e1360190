/*
 * Removes one favorite on the server, then from the shared list and the cache, inside a coroutine
 * on the given scope. Failures are written to errorMessage instead of being thrown.
 */
package app.torsato

import androidx.compose.runtime.MutableState
import app.auth.ContentCacheRepository
import app.auth2.ApiClient
import app.content.favoriteContentType
import app.errormessages.ErrorMessages
import com.miritro.app.models.FavoriteItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RemoveFavoriteAction(
    private val scope: CoroutineScope,
    private val item: FavoriteItem,
    private val favorites: MutableState<List<FavoriteItem>>,
    private val errorMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // An item without a key is skipped silently, with no request and no error message.
                val key = item.getFavoriteKeyOrNull() ?: return@launch
                val response = ApiClient.apiService.removeFavorite(
                    type = item.favoriteContentType(),
                    key = key,
                )
                // On an unsuccessful response the local list and the cache stay unchanged.
                if (!response.isSuccessful) {
                    errorMessage.value = ErrorMessages.responseMessage(response)
                    return@launch
                }
                favorites.value = favorites.value.filterNot { it.getFavoriteKey() == item.getFavoriteKey() }
                // The cache is written from the already filtered list, so it matches what the UI
                // shows.
                ContentCacheRepository.saveCachedList(favorites.value)
            } catch (error: Exception) {
                errorMessage.value = ErrorMessages.throwableMessage(error)
            }
        }
    }
}
