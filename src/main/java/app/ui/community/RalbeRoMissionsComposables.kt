/*
 * Composable item lambdas for the missions list: empty-state messages for today, this week and
 * one-time missions, plus small uppercase section headers. The LazyItemScope receiver lets each
 * one be passed directly as a lazy list item body. All empty states go through
 * displayMissionsEmpty.
 */
package app.ui.community

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppPalette

/** Stateless UI helpers. */
object RalbeRoMissionsComposables {

    val noTodayMissionsLambda: @Composable LazyItemScope.() -> Unit = {
        displayMissionsEmpty("Sem missões hoje. Volte amanhã.")
    }

    /**
     * Only this header adds 8 dp of top padding; resetMondayLambda repeats the same style and the
     * "ZERAM NA SEGUNDA" text, without the "DA SEMANA" prefix or the top gap.
     */
    val weeklyHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            "DA SEMANA · ZERAM NA SEGUNDA",
            modifier = Modifier.padding(start = 4.dp, top = 8.dp),
            color = AppPalette.progressColor,
            fontSize = 11.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.9.sp
        )
    }

    val resetMondayLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            "ZERAM NA SEGUNDA",
            modifier = Modifier.padding(start = 4.dp),
            color = AppPalette.progressColor,
            fontSize = 11.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.9.sp
        )
    }

    val noWeekMissionsLambda: @Composable LazyItemScope.() -> Unit = {
        displayMissionsEmpty("Sem missões nesta semana.")
    }

    /**
     * Header for one-time missions, in the same 11.5 sp bold, 0.9 sp letter-spaced progressColor
     * style as the weekly headers.
     */
    val onceOnlyLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            "UMA VEZ SÓ",
            modifier = Modifier.padding(start = 4.dp),
            color = AppPalette.progressColor,
            fontSize = 11.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.9.sp
        )
    }

    /**
     * Empty state for the one-time section, shown through the same helper as the daily and weekly
     * cases.
     */
    val allDoneLambda: @Composable LazyItemScope.() -> Unit = {
        displayMissionsEmpty("Você já fez tudo do começo.")
    }
}
