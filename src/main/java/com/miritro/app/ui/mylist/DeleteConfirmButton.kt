/*
 * Confirm button of the delete dialog. A click deletes the selected watch history entries through
 * the repository, clears the selection, leaves selection mode and closes the dialog. The
 * composable body is held in a lambda and run through invoke with the caller's Composer and change
 * mask.
 */
package com.miritro.app.ui.mylist

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.theme.MiritroRed

class DeleteConfirmButton(
    private val context: Context,
    private val selectedIds: SnapshotStateList<String>,
    private val isSelectionMode: MutableState<Boolean>,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    private val content: @Composable () -> Unit = {
        Button(
            {
                // toSet copies the ids first, so the clear on the next line cannot empty what the
                // repository receives, and duplicate ids collapse to one.
                UserRepository.deleteWatchHistoryItems(context, selectedIds.toSet())
                selectedIds.clear()
                isSelectionMode.value = false
                showDeleteConfirmDialog.value = false
            },
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = MiritroRed,
                ),
            content = { Text("Delete") },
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
