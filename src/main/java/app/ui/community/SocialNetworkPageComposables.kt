/*
 * Supplies composable lambdas for the social network page: a dismiss label, an unfollow button, a
 * decline icon and an unfollow prompt. Text goes through db_2.j and the icon through k2_2.e.
 * Colors come from AppPalette, except the unfollow label, which uses ColorPalette.surface.
 */
package app.ui.community

import androidx.compose.runtime.Composable
import c2.m_2
import f0.v3_2
import f0.y3_2
import g1.db_2
import g1.k2_2
import h3.f_2
import app.icons.IconCatalog
import q3.b0_2
import app.resources.ResourceIds
import theme.AppPalette
import app.theme.ColorPalette
import y3.h_2
import y3.w_2

object SocialNetworkPageComposables {
    /**
     * Reads its text with f_2.b(ResourceIds.dismissLabel) inside the lambda, so the lookup runs
     * each time it is composed. The v3_2 receiver is unused.
     */
    val declineLabel: @Composable v3_2.() -> Unit
        @Composable get() = @Composable {
            val layerColor = AppPalette.contentColorValue()
            db_2.j(
                text = f_2.b(ResourceIds.dismissLabel),
                color = layerColor,
            )
        }

    val unfollowButton: @Composable v3_2.() -> Unit
        @Composable get() = @Composable {
            db_2.j(
                text = "Deixar de seguir",
                color = ColorPalette.surface,
                fontWeight = b0_2.b.f(),
            )
        }

    /**
     * Draws closeIcon at h_2.g(18) with "Recusar" as its description.
     */
    val iconButton: @Composable () -> Unit
        @Composable get() = @Composable {
            val arrow = IconCatalog.closeIcon()
            val states = AppPalette.progressColorValue()
            k2_2.e(
                imageVector = arrow,
                contentDescription = "Recusar",
                modifier = y3_2.p(m_2.a_5, h_2.g(18)),
                tint = states,
            )
        }

    /**
     * Font size 18 matches valueText in CommunityPostComposables.
     */
    val unfollowConfirmText: @Composable () -> Unit
        @Composable get() = @Composable {
            val layerColor = AppPalette.contentColorValue()
            db_2.j(
                text = "Deixar de seguir?",
                color = layerColor,
                fontSize = w_2.f(18),
                fontWeight = b0_2.b.a(),
            )
        }
}
