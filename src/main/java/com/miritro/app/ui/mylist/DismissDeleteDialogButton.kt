/*
 * Cancel button of the delete dialog; a click only hides the dialog.
 */
package com.miritro.app.ui.mylist

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class DismissDeleteDialogButton(
    private val showDeleteConfirmDialog: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    private val content: @Composable () -> Unit = {
        TextButton(
            {
                // The selection and selection mode are left unchanged, so after cancelling the
                // user keeps the same selected entries and can still delete them.
                showDeleteConfirmDialog.value = false
            },
            content = { Text("Cancel") },
        )
    }

    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        @Suppress("UNCHECKED_CAST")
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}
