/*
 * Runs the view model's detail load for one id inside a coroutine scope.
 */
package com.miritro.app.ui.screens.details

import kotlinx.coroutines.CoroutineScope

internal class DetailsLoader(
    private val viewModel: DetailsViewModel,
    private val id: String
) {
    suspend operator fun CoroutineScope.invoke() =
        viewModel.loadDetails(id)
}
