/*
 * Click handler that removes its media item from the watchlist through UserRepository, using the
 * item's id and the given context.
 */
package com.miritro.app.ui.mylist

import android.content.Context
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.repository.UserRepository

class RemoveFromWatchlistAction(
    private val context: Context,
    private val media: MediaItem,
) : () -> Unit {
    override fun invoke() {
        UserRepository.removeFromWatchlist(context, media.id)
    }
}
