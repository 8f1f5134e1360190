/*
 * Supplies the fixed pieces of the comments screen (title, action icons, placeholders and small
 * labels) as prebuilt composable lambdas that callers can pass into slot parameters. Each public
 * lambda calls exactly one private composable. Most of those draw a single Text or Icon coloured
 * from AppPalette. Three lambdas take a LazyItemScope receiver and one takes a RowScope receiver,
 * so they fit slots typed with those receivers. No state is kept; colours are read from AppPalette
 * each time a piece is composed.
 */
package app.comments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.theme.AppPalette
import app.ui.components.CommentsLoadingState
import f0.b4_2
import f0.g3_2
import f0.y3_2
import q3.b0_2

/** Shared composable content used by the comments screen. */
object CommentsComposables {

    /**
     * Each lambda is built once when the object initialises, so every use passes the same instance
     * instead of creating a new lambda on each recomposition.
     */
    val titleLambda: @Composable () -> Unit = { commentsTitle() }
    val backButtonLambda: @Composable () -> Unit = { backButton() }
    val iconSpacerLambda: @Composable () -> Unit = { iconSpacer() }
    val commentPlaceholderLambda: @Composable () -> Unit = { commentPlaceholder() }
    /**
     * The LazyItemScope receiver lets these be passed directly as lazy list item content, although
     * their bodies never use the scope.
     */
    val listItemLambda: @Composable LazyItemScope.() -> Unit = { listItem() }
    val spacerItemLambda: @Composable LazyItemScope.() -> Unit = { spacerItem() }
    val dividerItemLambda: @Composable LazyItemScope.() -> Unit = { dividerItem() }
    val editButtonLambda: @Composable () -> Unit = { editLabel() }
    val deleteButtonLambda: @Composable () -> Unit = { deleteButton() }
    val saveButtonLambda: @Composable () -> Unit = { saveButton() }
    val cancelButtonLambda: @Composable () -> Unit = { cancelButton() }
    /**
     * The RowScope receiver makes this fit slots whose content runs inside a row.
     */
    val replyButtonLambda: @Composable RowScope.() -> Unit = { replyButton() }
    val replyPlaceholderLambda: @Composable () -> Unit = { replyPlaceholder() }
    val sendButtonLambda: @Composable () -> Unit = { sendButton() }
    val proLabelLambda: @Composable () -> Unit = { proLabel() }

    @Composable
    private fun commentsTitle() {
        // The title is drawn at 20sp with a 26sp line height, in the content colour.
        Text(
            "Comentários",
            color = AppPalette.contentColorValue(),
            fontSize = 20.sp,
            lineHeight = 26.sp,
            fontWeight = b0_2.b.b()
        )
    }

    @Composable
    private fun backButton() {
        // The "Voltar" description gives accessibility services a label for this icon.
        Icon(IconCatalog.back, "Voltar", tint = AppPalette.contentColorValue())
    }

    @Composable
    private fun LazyItemScope.spacerItem() {
        // Renders the shared loading-state component as a list item.
        CommentsLoadingState(modifier = y3_2.h(Modifier))
    }

    @Composable
    private fun LazyItemScope.listItem() {
        // The item's content is defined entirely by communityRulesPublic.
        communityRulesPublic()
    }

    @Composable
    private fun LazyItemScope.dividerItem() {
        b4_2.a(
            y3_2.i(Modifier, 16.dp)
        )
    }

    @Composable
    private fun iconSpacer() {
        // A null content description keeps this icon out of accessibility output, and it is tinted
        // with the background colour.
        Icon(
            IconCatalog.close, null, tint = AppPalette.backgroundColor(),
            modifier = y3_2.p(Modifier, 14.dp)
        )
    }

    @Composable
    private fun proLabel() {
        // The badge uses the smallest text on the screen (10sp).
        Text(
            "PRO",
            color = AppPalette.backgroundColor(),
            fontSize = 10.sp,
            fontWeight = b0_2.b.a(),
            modifier = g3_2.o(Modifier, 5.dp, 2.dp)
        )
    }

    @Composable
    private fun editLabel() {
        // The edit, delete, save, cancel and send icons all pass 16.dp to y3_2.p, so changing one
        // size without the others breaks their uniformity.
        Icon(
            IconCatalog.edit, "Editar", tint = AppPalette.progressColorValue(),
            modifier = y3_2.p(Modifier, 16.dp)
        )
    }

    @Composable
    private fun deleteButton() {
        Icon(
            IconCatalog.delete, "Excluir", tint = AppPalette.dividerColorValue(),
            modifier = y3_2.p(Modifier, 16.dp)
        )
    }

    @Composable
    private fun commentPlaceholder() {
        // No font size is set here, so this placeholder uses the default size, unlike the 13sp
        // reply placeholder.
        Text("Escreva um comentário...",
            color = AppPalette.progressColorValue())
    }

    @Composable
    private fun saveButton() {
        Icon(
            IconCatalog.save, "Salvar", tint = AppPalette.contentColorValue(),
            modifier = y3_2.p(Modifier, 16.dp)
        )
    }

    @Composable
    private fun cancelButton() {
        Icon(
            IconCatalog.close, "Cancelar", tint = AppPalette.progressColorValue(),
            modifier = y3_2.p(Modifier, 16.dp)
        )
    }

    @Composable
    private fun RowScope.replyButton() {
        // The reply label is set at 12sp, smaller than the 13sp reply placeholder below.
        Text(
            "Responder",
            color = AppPalette.progressColorValue(),
            fontSize = 12.sp
        )
    }

    @Composable
    private fun replyPlaceholder() {
        Text(
            "Escreva uma resposta...",
            color = AppPalette.progressColorValue(),
            fontSize = 13.sp
        )
    }

    @Composable
    private fun sendButton() {
        Icon(
            IconCatalog.send, "Enviar", tint = AppPalette.contentColorValue(),
            modifier = y3_2.p(Modifier, 16.dp)
        )
    }
}
