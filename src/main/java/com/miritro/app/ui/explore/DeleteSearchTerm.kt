/*
 * Callback that removes one stored search term through UserRepository, using the given context.
 */
package com.miritro.app.ui.explore

import android.content.Context
import com.miritro.app.data.repository.UserRepository

internal class DeleteSearchTerm(private val context: Context, private val term: String) : () -> Unit {
    override fun invoke() { UserRepository.deleteSearchQuery(context, term) }
}
