/*
 * Renders the provider at a lazy-list index by passing it, with the held Context, to providerItem;
 * the index must lie within providers, or the list lookup throws.
 */
package com.miritro.app.ui.screens.details

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ContextualItemContent(
    private val providers: List<ProviderItem>,
    private val context: Context,
) {
    @Composable
    fun renderContextItem(scope: LazyItemScope, index: Int) {
        val provider = providers[index]
        providerItem(provider, context)
    }
}
