/*
 * Callback that copies a fixed term into the shared search query state.
 */
package com.miritro.app.ui.explore

import androidx.compose.runtime.MutableState

internal class ApplySearchTerm(private val term: String, private val searchQuery: MutableState<String>) : () -> Unit {
    override fun invoke() { searchQuery.value = term }
}
