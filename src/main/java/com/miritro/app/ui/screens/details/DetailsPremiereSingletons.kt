/*
 * Holds three fixed composable lambdas for the premiere details screen: a "Trailer" label and
 * white back and report-problem icons. Each is built once when the object is first used, and
 * callers fetch it through a getter rather than defining it inline.
 */
package com.miritro.app.ui.screens.details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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

internal object DetailsPremiereSingletons {
    /**
     * A 5 dp spacer sits before the text inside the row. The AnimatedVisibilityScope receiver
     * means this lambda can only be invoked from AnimatedVisibility content.
     */
    private val trailerLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.width(5.dp))
            Text(
                text = "Trailer",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }

    /**
     * Drawn at 24 dp, slightly larger than the 21 dp report icon below.
     */
    private val backButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.backIcon,
            contentDescription = "Voltar",
            modifier = Modifier.size(24.dp),
            tint = Color.White,
        )
    }

    private val reportProblemLambda: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.reportIcon,
            contentDescription = "Reportar problema",
            modifier = Modifier.size(21.dp),
            tint = Color.White,
        )
    }

    /**
     * Each getter returns the same stored instance on every call, never a newly allocated lambda.
     */
    fun getTrailerLambda(): @Composable AnimatedVisibilityScope.() -> Unit = trailerLambda

    fun getBackButtonLambda(): @Composable () -> Unit = backButtonLambda

    fun getReportProblemLambda(): @Composable () -> Unit = reportProblemLambda
}
