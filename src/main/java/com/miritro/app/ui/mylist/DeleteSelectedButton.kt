/*
 * Red pill-shaped button that opens the delete confirmation dialog for the current selection; it
 * deletes nothing itself. It runs as an extension on AnimatedVisibilityScope, so it is composed
 * inside an animated visibility block. Its row content is drawn by DeleteSelectedContent from the
 * same selection list.
 */
package com.miritro.app.ui.mylist

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.ui.theme.MiritroRed

class DeleteSelectedButton(
    private val showDeleteConfirmDialog: MutableState<Boolean>,
    private val selectedIds: SnapshotStateList<String>,
) :
    Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    /**
     * With the 48dp height, the 24dp corner radius is exactly half the height, so both ends come
     * out fully round.
     */
    private val content: @Composable AnimatedVisibilityScope.() -> Unit = {
        val colors = ButtonDefaults.buttonColors(containerColor = MiritroRed)
        // Used both as corner radius and horizontal padding
        val spacing = 24
        val shape = RoundedCornerShape(spacing.dp)
        val elevation = ButtonDefaults.buttonElevation(defaultElevation = 8.dp)
        val modifier =
            Modifier
                .height(48.dp)
                .padding(horizontal = spacing.dp, vertical = 0.dp)
        val dialogState = showDeleteConfirmDialog
        Button(
            {
                // Only raises the dialog flag; the deletion itself is left to the dialog's confirm
                // action.
                dialogState.value = true
            },
            modifier,
            shape = shape,
            colors = colors,
            elevation = elevation,
        ) {
            // this is the Button's RowScope, which DeleteSelectedContent needs as its receiver,
            // and the current composer is passed so the label is composed as part of this button.
            DeleteSelectedContent(selectedIds).invoke(this, currentComposer, 0)
        }
    }

    override fun invoke(
        scope: AnimatedVisibilityScope,
        composer: Composer,
        changed: Int,
    ) {
        @Suppress("UNCHECKED_CAST")
        (content as Function3<AnimatedVisibilityScope, Composer, Int, Unit>).invoke(scope, composer, changed)
    }
}
