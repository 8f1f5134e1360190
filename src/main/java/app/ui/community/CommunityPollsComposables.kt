/*
 * Ready-made composable lambdas for the poll composer's pieces: a create chip, an "ENQUETE" badge
 * title, and close, cancel, remove-poll, remove-option and add-option contents. Each one is a val,
 * created once when the object is first used. None takes arguments or reads state, so the same
 * instance can be passed to any matching slot. Colours come from AppPalette and icons from
 * IconCatalog.
 */
package app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.theme.AppPalette

/** Stateless UI helpers. */
object CommunityPollsComposables {

    /**
     * The row centres the 14 dp icon vertically against the 12 sp label, and both are tinted
     * white, so they rely on the enclosing container's background for contrast.
     */
    private val createPollLambda: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, with a null description, because the "Criar" text beside it
            // already labels the control for accessibility.
            Icon(
                IconCatalog.iconSlotLb(),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = Color.White
            )
            Spacer(Modifier.width(4.dp))
            Text(
                "Criar",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * Badge text in the surface colour with tight padding and letter spacing; it draws no
     * background itself, so the container it sits in must supply one.
     */
    val pollTitleLambda: @Composable () -> Unit = {
        Text(
            "ENQUETE",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = AppPalette.surface,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp
        )
    }

    /**
     * Icon-only content: with no visible text, "Fechar" is the only accessible label this control
     * gets.
     */
    private val closeButtonLambda: @Composable () -> Unit = {
        Icon(IconCatalog.iconSlotLt(), contentDescription = "Fechar", tint = AppPalette.progressColor)
    }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so this lambda can be
     * passed straight in as a button body.
     */
    private val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Cancelar", color = AppPalette.progressColor)
    }

    /**
     * This and removeOptionLambda use the same IconCatalog slot and tint; they differ only in size
     * (18 dp versus 16 dp) and in description.
     */
    val removePollLambda: @Composable () -> Unit = {
        Icon(
            IconCatalog.iconSlotLt(),
            contentDescription = "Remover enquete",
            modifier = Modifier.size(18.dp),
            tint = AppPalette.progressColor
        )
    }

    val removeOptionLambda: @Composable () -> Unit = {
        Icon(
            IconCatalog.iconSlotLt(),
            contentDescription = "Remover opção",
            modifier = Modifier.size(16.dp),
            tint = AppPalette.progressColor
        )
    }

    /**
     * Row-scoped button content: a 16 dp icon, a 6 dp gap, then the label, all in the surface
     * colour; the icon's description is null because the text names the action.
     */
    val addOptionButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            IconCatalog.iconSlotLb(),
            null,
            modifier = Modifier.size(16.dp),
            tint = AppPalette.surface
        )
        Spacer(Modifier.width(6.dp))
        Text(
            "Adicionar opção",
            color = AppPalette.surface,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
