/*
 * Holds the community screen's reusable composable content as lambdas stored in vals of a
 * singleton object, so each slot is created once when the object initializes and callers pass the
 * same instance on every recomposition. The receiver type of each lambda shows where it fits:
 * LazyItemScope ones as lazy list item content, RowScope ones as content of row-scoped containers
 * such as Material button labels, and receiverless ones as dialog titles, dialog bodies, icons and
 * placeholders. No slot takes parameters, so tap handling and when to show each one stay with the
 * caller; the slots only draw fixed text, icons and theme colors.
 */
package app.ui.community

import app.icons.IconCatalog
import app.resources.ResourceIds
import app.theme.Danger
import app.theme.TextPrimary
import app.theme.TextSecondary
import app.ui.components.FeedSkeleton
import app.ui.components.PostSkeleton
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable content slots used by the community screen (feed items,
// dialogs, buttons and icons).
object CommunityScreenSlots {

    /**
     * Adapts FeedSkeleton to the LazyItemScope receiver so it can be passed straight to an item
     * slot; the receiver itself is unused.
     */
    val feedSkeletonItem: @Composable LazyItemScope.() -> Unit = {
        FeedSkeleton()
    }

    /**
     * The box fills the list width and pads 18dp on every side, so Alignment.Center puts the
     * spinner in the middle of the row rather than at its start.
     */
    val loadingMoreItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            contentAlignment = Alignment.Center,
        ) {
            // With no progress argument this is the indeterminate Material3 spinner, fixed at 24dp
            // in the accent color.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = CommunityAccent,
            )
        }
    }

    /**
     * The slot fixes PostSkeleton's flag to true, so callers cannot vary it per item.
     */
    val postSkeletonItem: @Composable LazyItemScope.() -> Unit = {
        PostSkeleton(true)
    }

    /**
     * The title is read from string resources, so it follows the device locale, unlike the literal
     * texts further down.
     */
    val feedHeaderItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(ResourceIds.feature_community_feed_title),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = TextPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * CommunityEmptyState receives icon, title and subtitle positionally, in that order; swapping
     * the two resource ids would swap the headings.
     */
    val emptyFeedItem: @Composable LazyItemScope.() -> Unit = {
        CommunityEmptyState(
            IconCatalog.EmptyFeed,
            stringResource(ResourceIds.feature_community_feed_empty_title),
            stringResource(ResourceIds.feature_community_feed_empty_subtitle),
        )
    }

    /**
     * Unlike closeIcon below, this Close icon has no size modifier and so renders at the default
     * Icon size; its description tells screen readers that closing keeps the draft.
     */
    val closeDraftIcon: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.Close,
            contentDescription = "Fechar (o rascunho fica salvo)",
            tint = TextSecondary,
        )
    }

    /**
     * The RowScope receiver lets this label sit directly inside button content.
     */
    val discardDraftButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Descartar rascunho",
            color = TextSecondary,
            fontSize = 13.sp,
        )
    }

    /**
     * The confirming choice of the discard dialog is drawn in Danger, while the neutral choices
     * use TextSecondary.
     */
    val confirmDiscardText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Descartar",
            color = Danger,
        )
    }

    val continueEditingText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Continuar editando",
            color = TextSecondary,
        )
    }

    val discardDraftTitle: @Composable () -> Unit = {
        Text(
            text = "Descartar rascunho?",
            color = TextPrimary,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Dialog body listing what discarding clears: the text, the linked title and the poll.
     */
    val discardDraftText: @Composable () -> Unit = {
        Text(
            text = "O texto, o título vinculado e a enquete serão apagados.",
            color = TextSecondary,
        )
    }

    /**
     * Same 13sp size as the discard button label, but semibold and in the accent color.
     */
    val retryText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Tentar de novo",
            color = CommunityAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.Back,
            contentDescription = "Voltar",
            tint = TextPrimary,
        )
    }

    /**
     * Three Close icons at 18dp (this one, cancelLinkIcon and removeTitleIcon) differ only in
     * contentDescription, so screen readers announce what each close does.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.Close,
            contentDescription = "Fechar",
            modifier = Modifier.size(18.dp),
            tint = TextSecondary,
        )
    }

    /**
     * No RowScope receiver here, so the slot builds its own Row and supplies its own padding
     * inside whatever container the caller provides.
     */
    val enterButtonContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Entrar",
                color = TextPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Fixed 5dp gap between the label and the chevron.
            Spacer(Modifier.width(5.dp))
            // A null description makes accessibility services skip the chevron, since the "Entrar"
            // text already labels the button.
            Icon(
                imageVector = IconCatalog.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = TextPrimary,
            )
        }
    }

    val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Buscar filme, série, anime…",
            color = TextSecondary,
            fontSize = 14.sp,
        )
    }

    /**
     * Decorative search glyph, so its description is null.
     */
    val searchLeadingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = TextSecondary,
        )
    }

    val cancelLinkIcon: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.Close,
            contentDescription = "Cancelar vínculo",
            modifier = Modifier.size(18.dp),
            tint = TextSecondary,
        )
    }

    val removeTitleIcon: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.Close,
            contentDescription = "Remover título",
            modifier = Modifier.size(18.dp),
            tint = TextSecondary,
        )
    }

    /**
     * Delete confirmation uses Danger, matching confirmDiscardText.
     */
    val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Excluir",
            color = Danger,
        )
    }

    val cancelDeleteText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
            color = TextSecondary,
        )
    }

    val deletePostTitle: @Composable () -> Unit = {
        Text(
            text = "Excluir post?",
            color = TextPrimary,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Dialog body telling the user the post is removed from the community.
     */
    val deletePostText: @Composable () -> Unit = {
        Text(
            text = "Essa ação remove o post da comunidade.",
            color = TextSecondary,
        )
    }

    /**
     * Size is applied before rotate, so the 20dp box is turned 90 degrees about its center;
     * rotation affects drawing only and leaves the layout size unchanged.
     */
    val postOptionsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = IconCatalog.MoreOptions,
            contentDescription = "Opções do post",
            modifier = Modifier.size(20.dp).rotate(90f),
            tint = TextSecondary,
        )
    }

    val cancelReportText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
            color = TextSecondary,
        )
    }

    /**
     * Report dialog title; the same SemiBold TextPrimary style as the other dialog titles.
     */
    val reportPostTitle: @Composable () -> Unit = {
        Text(
            text = "Denunciar post",
            color = TextPrimary,
            fontWeight = FontWeight.SemiBold,
        )
    }

    // Placeholder row shown over a post that is hidden as a spoiler.
    val spoilerOverlay: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decorative icon; the two texts beside it carry the meaning.
            Icon(
                imageVector = IconCatalog.Spoiler,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = CommunityAccent,
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all width left after both icons and the spacer,
            // pushing the trailing chevron to the row's end edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Conteúdo com spoiler",
                    color = TextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = "Toque para revelar",
                    color = TextSecondary,
                    fontSize = 12.sp,
                )
            }
            // The trailing chevron, like the leading icon, uses the accent tint at 18dp.
            Icon(
                imageVector = IconCatalog.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = CommunityAccent,
            )
        }
    }
}
