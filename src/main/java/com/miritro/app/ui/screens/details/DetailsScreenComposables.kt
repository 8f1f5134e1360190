/*
 * Provides the pieces of the details screen as ready-made composable lambdas: icons, text labels,
 * separators, spacers and an empty placeholder slot. Each public property holds one lambda that
 * delegates to a private renderer lower in the object, and the renderers only emit Material 3
 * Icon, Text and Spacer nodes or call the shared divider and spacer composables. No state is kept
 * between calls, and no call order is required. The slots typed with a RowScope receiver are for
 * Row-scoped content parameters, and their children are laid out in the caller's row.
 */
package com.miritro.app.ui.screens.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.resources.ResourceIds
import app.theme.MiritroPalette

/**
 * Composable lambdas shared by DetailsScreen.
 */
object DetailsScreenComposables {
    /**
     * Each property is set once when the object initializes, so every read hands back the same
     * lambda instance instead of building a new one at each call site.
     */
    val separatorTop: @Composable () -> Unit = { renderSeparatorTop() }

    val iconOnlyButton: @Composable () -> Unit = { renderIconOnly() }

    val reportButton: @Composable () -> Unit = { renderReportButton() }

    /**
     * The RowScope receiver only makes the lambda fit a Row-scoped slot; renderPostTextButton does
     * not use the scope.
     */
    val postTextButton: @Composable RowScope.() -> Unit = { renderPostTextButton() }

    val downloadButton: @Composable () -> Unit = { renderDownloadButton() }

    val spacerLarge: @Composable () -> Unit = { renderSpacerLarge() }

    val commentsButton: @Composable RowScope.() -> Unit = { renderCommentsButton() }

    val spacerMedium: @Composable () -> Unit = { renderSpacerMedium() }

    val watchEpisodeButton: @Composable () -> Unit = { renderWatchEpisodeButton() }

    val dividerTop: @Composable () -> Unit = { renderDividerTop() }

    /**
     * The three arguments are passed unchanged to renderPlaceholder, so callers must still supply
     * a flag, a message and a retry callback.
     */
    val placeholderContent: @Composable (Boolean, String, () -> Unit) -> Unit =
        { visible, message, onRetry -> renderPlaceholder(visible, message, onRetry) }

    /**
     * renderActionButton emits an icon, a spacer and a text with no Row of its own, so they are
     * arranged by the row of whoever invokes this slot.
     */
    val actionButton: @Composable RowScope.() -> Unit = { renderActionButton() }

    val shareButton: @Composable () -> Unit = { renderShareButton() }

    val separatorBottom: @Composable () -> Unit = { renderSeparatorBottom() }

    val spacerSmall: @Composable () -> Unit = { renderSpacerSmall() }

    val separatorMiddle: @Composable () -> Unit = { renderSeparatorMiddle() }

    val closeButton: @Composable () -> Unit = { renderCloseButton() }

    val spacerTiny: @Composable () -> Unit = { renderSpacerTiny() }

    /**
     * This slot is the one whose renderer needs the receiver, because Modifier.weight is only
     * available inside RowScope.
     */
    val postButton: @Composable RowScope.() -> Unit = { renderPostButton() }

    val secondaryButton: @Composable RowScope.() -> Unit = { renderSecondaryButton() }

    val postTitleButton: @Composable RowScope.() -> Unit = { renderPostTitleButton() }

    @Composable
    private fun renderSeparatorTop() {
        // The four separator renderers (top, divider top, bottom, middle) all call SectionDivider
        // in the same way and give identical output.
        SectionDivider()
    }

    @Composable
    private fun renderIconOnly() {
        // Same play icon as renderWatchEpisodeButton, but with no description, so accessibility
        // services skip it. With no tint argument it takes the Material default content color.
        Icon(
            imageVector = IconCatalog.play,
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }

    @Composable
    private fun renderReportButton() {
        // Report and share both use a 22dp icon with the primary content tint, so they match when
        // placed side by side.
        Icon(
            imageVector = IconCatalog.report,
            contentDescription = "Reportar",
            modifier = Modifier.size(22.dp),
            tint = MiritroPalette.contentPrimary
        )
    }

    @Composable
    private fun renderPostTextButton() {
        Text(
            text = "Postar",
            color = MiritroPalette.actionText,
            fontSize = 13.sp
        )
    }

    @Composable
    private fun renderDownloadButton() {
        Icon(
            imageVector = IconCatalog.download,
            contentDescription = "Baixar episódio",
            modifier = Modifier.size(18.dp),
            tint = MiritroPalette.accent
        )
    }

    @Composable
    private fun renderSpacerLarge() {
        LargeSpacer()
    }

    @Composable
    private fun renderCommentsButton() {
        Text(
            text = "Comentários",
            color = MiritroPalette.contentSecondary,
            fontSize = 13.sp
        )
    }

    @Composable
    private fun renderSpacerMedium() {
        MediumSpacer()
    }

    @Composable
    private fun renderWatchEpisodeButton() {
        Icon(
            imageVector = IconCatalog.play,
            contentDescription = "Assistir episódio",
            modifier = Modifier.size(20.dp),
            tint = Color.g()
        )
    }

    @Composable
    private fun renderDividerTop() {
        SectionDivider()
    }

    // The slot renders nothing; its parameters are ignored.
    @Composable
    private fun renderPlaceholder(visible: Boolean, message: String, onRetry: () -> Unit) {
    }

    @Composable
    private fun renderActionButton() {
        Icon(
            imageVector = IconCatalog.action,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        // The 8dp gap between icon and label matches the gap used in renderPostButton.
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(ResourceIds.actionButtonLabel),
            fontSize = 14.sp,
            fontWeight = FontWeight.f()
        )
    }

    @Composable
    private fun renderShareButton() {
        Icon(
            imageVector = IconCatalog.share,
            contentDescription = "Compartilhar",
            modifier = Modifier.size(22.dp),
            tint = MiritroPalette.contentPrimary
        )
    }

    @Composable
    private fun renderSeparatorBottom() {
        SectionDivider()
    }

    @Composable
    private fun renderSpacerSmall() {
        SmallSpacer()
    }

    @Composable
    private fun renderSeparatorMiddle() {
        SectionDivider()
    }

    @Composable
    private fun renderCloseButton() {
        Icon(
            imageVector = IconCatalog.close,
            contentDescription = "Fechar",
            modifier = Modifier.size(24.dp),
            tint = Color.g()
        )
    }

    @Composable
    private fun renderSpacerTiny() {
        TinySpacer()
    }

    // Leading icon and label, pushed apart from the trailing icon by a weighted spacer.
    @Composable
    private fun RowScope.renderPostButton() {
        Icon(
            imageVector = IconCatalog.post,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.g()
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(ResourceIds.postButtonLabel),
            color = MiritroPalette.contentPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.e()
        )
        Spacer(Modifier.weight(1f))
        // The trailing chevron uses the label color at 85% alpha, which makes it slightly fainter
        // than the text it follows.
        Icon(
            imageVector = IconCatalog.chevron,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MiritroPalette.contentPrimary.copy(alpha = 0.85f)
        )
    }

    @Composable
    private fun renderSecondaryButton() {
        // With no fontSize or weight given, the text inherits the ambient text style, unlike the
        // other labels, which fix 13sp or 14sp.
        Text(
            text = stringResource(ResourceIds.secondaryButtonLabel),
            color = MiritroPalette.linkText
        )
    }

    @Composable
    private fun renderPostTitleButton() {
        // Uses the same color and 13sp size as renderPostTextButton; the two renderers differ only
        // in their label text.
        Text(
            text = "Postar sobre este título",
            color = MiritroPalette.actionText,
            fontSize = 13.sp
        )
    }
}
