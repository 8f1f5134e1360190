/*
 * Holds ready-made composable lambdas for the post and reply screens. Icons are drawn through
 * k2_2.e with an IconCatalog vector and an AppPalette tint, and text is drawn through db_2.j.
 * Every palette color is read inside the lambda body, so it is taken when the lambda is composed,
 * not when the property is read. Callers pass these lambdas into slots, and deleteButton and
 * cancelButton need a v3_2 receiver to be invoked.
 */
package app.ui.community

import androidx.compose.runtime.Composable
import c2.m_2
import f0.v3_2
import f0.y3_2
import g1.db_2
import g1.k2_2
import app.icons.IconCatalog
import q3.b0_2
import theme.AppPalette
import x3.j_2
import y3.h_2
import y3.w_2

object CommunityPostComposables {
    /**
     * Draws IconCatalog.backIcon() in the content color, with "Voltar" as its description and no
     * modifier.
     */
    val backButton: @Composable () -> Unit
        @Composable get() = @Composable {
            k2_2.e(
                imageVector = IconCatalog.backIcon(),
                contentDescription = "Voltar",
                tint = AppPalette.contentColorValue(),
            )
        }

    /**
     * Shows the given string with maxLines = 1, font size 18 and line height 24. Each line
     * therefore gets 6 units more height than the font size (24 - 18).
     */
    val valueText: @Composable (String) -> Unit
        @Composable get() = @Composable { value ->
            val layerColor = AppPalette.contentColorValue()
            db_2.j(
                text = value,
                modifier = y3_2.h(m_2.a_5),
                color = layerColor,
                fontSize = w_2.f(18),
                lineHeight = w_2.f(24),
                fontWeight = b0_2.b.b(),
                textAlign = j_2.b.a(),
                maxLines = 1,
            )
        }

    /**
     * Passes no modifier, so unlike the icons built with h_2.g(18), no size argument is given
     * here.
     */
    val searchIcon: @Composable () -> Unit
        @Composable get() = @Composable {
            k2_2.e(
                imageVector = IconCatalog.searchIcon(),
                contentDescription = "Buscar",
                tint = AppPalette.contentColorValue(),
            )
        }

    /**
     * Draws moreOptionsIcon in the progress color and passes h_2.g(18) through y3_2.p.
     */
    val replyOptionsIcon: @Composable () -> Unit
        @Composable get() = @Composable {
            val arrow = IconCatalog.moreOptionsIcon()
            val states = AppPalette.progressColorValue()
            k2_2.e(
                imageVector = arrow,
                contentDescription = "Opções da resposta",
                modifier = y3_2.p(m_2.a_5, h_2.g(18)),
                tint = states,
            )
        }

    /**
     * Uses font size 14 and the content color. deleteLabelWide uses the same size.
     */
    val editLabel: @Composable () -> Unit
        @Composable get() = @Composable {
            val layerColor = AppPalette.contentColorValue()
            db_2.j(
                text = "Editar",
                color = layerColor,
                fontSize = w_2.f(14),
            )
        }

    /**
     * Draws IconCatalog.editIcon() and passes null as its description, unlike replyOptionsIcon.
     */
    val optionsIcon: @Composable () -> Unit
        @Composable get() = @Composable {
            val arrow = IconCatalog.editIcon()
            val states = AppPalette.progressColorValue()
            k2_2.e(
                imageVector = arrow,
                contentDescription = null,
                modifier = y3_2.p(m_2.a_5, h_2.g(18)),
                tint = states,
            )
        }

    /**
     * Takes dividerColorValue rather than the content color that editLabel uses.
     */
    val deleteLabelWide: @Composable () -> Unit
        @Composable get() = @Composable {
            val layerColor = AppPalette.dividerColorValue()
            db_2.j(
                text = "Excluir",
                color = layerColor,
                fontSize = w_2.f(14),
            )
        }

    /**
     * Draws IconCatalog.deleteIcon() in the same divider color as deleteLabelWide, with a null
     * description.
     */
    val moreIcon: @Composable () -> Unit
        @Composable get() = @Composable {
            val arrow = IconCatalog.deleteIcon()
            val states = AppPalette.dividerColorValue()
            k2_2.e(
                imageVector = arrow,
                contentDescription = null,
                modifier = y3_2.p(m_2.a_5, h_2.g(18)),
                tint = states,
            )
        }

    /**
     * Typed as a lambda on v3_2 so it fits slots that supply that receiver. The body never uses it
     * and sets weight b0_2.b.f().
     */
    val deleteButton: @Composable v3_2.() -> Unit
        @Composable get() = @Composable {
            db_2.j(
                text = "Excluir",
                color = AppPalette.dividerColorValue(),
                fontWeight = b0_2.b.f(),
            )
        }

    /**
     * Uses the progress color and passes no weight or size.
     */
    val cancelButton: @Composable v3_2.() -> Unit
        @Composable get() = @Composable {
            db_2.j(
                text = "Cancelar",
                color = AppPalette.progressColorValue(),
            )
        }

    /**
     * Sets weight b0_2.b.a() in the content color.
     */
    val deleteReplyPrompt: @Composable () -> Unit
        @Composable get() = @Composable {
            val layerColor = AppPalette.contentColorValue()
            db_2.j(
                text = "Excluir resposta?",
                color = layerColor,
                fontWeight = b0_2.b.a(),
            )
        }

    /**
     * Uses the progress color and passes no size or weight.
     */
    val deleteReplyMessage: @Composable () -> Unit
        @Composable get() = @Composable {
            val layerColor = AppPalette.progressColorValue()
            db_2.j(
                text = "Essa resposta será removida da conversa.",
                color = layerColor,
            )
        }

    /**
     * Draws closeIcon at h_2.g(15), smaller than the 18 used by the other sized icons.
     */
    val closeWarningButton: @Composable () -> Unit
        @Composable get() = @Composable {
            val arrow = IconCatalog.closeIcon()
            val states = AppPalette.progressColorValue()
            k2_2.e(
                imageVector = arrow,
                contentDescription = "Fechar aviso",
                modifier = y3_2.p(m_2.a_5, h_2.g(15)),
                tint = states,
            )
        }
}
