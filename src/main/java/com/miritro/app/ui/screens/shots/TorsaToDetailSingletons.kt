/*
 * Keeps the shot detail screen's fixed composable pieces as object properties so every use shares
 * one instance. Two are full-size neutral empty-state messages for grid slots, and two are
 * back-arrow icons.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import components.AppEmptyState
import app.ui.components.StatusTone
import app.icons.IconCatalog

internal object TorsaToDetailSingletons {

    /**
     * Grid content for when there are no similar shots; the LazyGridItemScope receiver matches the
     * content type of a lazy grid item block.
     */
    val noShotsLambda: @Composable LazyGridItemScope.() -> Unit = {
        AppEmptyState(
            icon = IconCatalog.emptyStateIcon(),
            title = "Nada por aqui ainda",
            message = "Quando houver outros shots parecidos, eles aparecem aqui.",
            tone = StatusTone.Neutral,
            compact = false
        )
    }

    /**
     * Same layout as noShotsLambda for a series with no episodes yet; only the title and message
     * differ.
     */
    val episodesPendingLambda: @Composable LazyGridItemScope.() -> Unit = {
        AppEmptyState(
            icon = IconCatalog.emptyStateIcon(),
            title = "Episódios a caminho",
            message = "Esta série ainda não tem episódios disponíveis.",
            tone = StatusTone.Neutral,
            compact = false
        )
    }

    /**
     * Both back-button values draw the same 26dp white arrow, labelled "Voltar" for screen
     * readers.
     */
    val backButtonPrimaryLambda: @Composable () -> Unit = {
        Icon(
            IconCatalog.backArrow(),
            contentDescription = "Voltar",
            modifier = Modifier.size(26.dp),
            tint = Color.White
        )
    }

    /**
     * This is a separate value, so editing it leaves backButtonPrimaryLambda unchanged.
     */
    val backButtonSecondaryLambda: @Composable () -> Unit = {
        Icon(
            IconCatalog.backArrow(),
            contentDescription = "Voltar",
            modifier = Modifier.size(26.dp),
            tint = Color.White
        )
    }
}
