/*
 * Holds two shared Compose row contents for promo buttons: a small Renovar label, and a larger
 * Continuar label preceded by a 22 dp icon and an 8 dp gap.
 */
package app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import q3.b0_2

internal object VipPromoComposables {

    /**
     * Because these are vals on an object, every button that uses one passes the same lambda
     * instance as its content slot.
     */
    val renewButtonContent: @Composable RowScope.() -> Unit = {
        Text("Renovar", fontSize = 12.sp, fontWeight = b0_2.b.e())
    }

    val continueButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = IconCatalog.continueButtonIcon(),
            contentDescription = null,
            modifier = Modifier.size(22.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text("Continuar", fontSize = 16.sp, fontWeight = b0_2.b.b())
    }
}
