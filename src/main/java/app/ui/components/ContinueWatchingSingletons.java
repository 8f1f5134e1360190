/*
 * Builds five fixed UI slots for a continue-watching card. Each private builder draws one icon or
 * one text, a static p_2 field wraps that builder through l_2.b with a numeric key, and a getter
 * on INSTANCE hands the field out. The public lambda$made$N methods call the same builders
 * directly. In every builder, composer.q picks between drawing and calling composer.O(), and
 * m0_2.a is returned on both paths.
 */
package app.ui.components;

import c2.m_2;

import f0.y3_2;

import g1.db_2;
import g1.k2_2;

import h3.f_2;

import j1.r_2;
import j1.t_2;

import op.p_2;

import p2.d_2;

import v1.l_2;

import app.icons.IconCatalog;

import y3.h_2;
import y3.w_2;

import app.theme.AppPalette;

import app.resources.ResourceIds;

import yo.m0_2;

/**
 * Composable lambda singletons used by the continue-watching card.
 *
 * <p>Each body runs only when the composer cannot skip it.
 */
public final class ContinueWatchingSingletons {

    public static final ContinueWatchingSingletons INSTANCE = new ContinueWatchingSingletons();

    /**
     * The key given to l_2.b matches the key that the field's builder passes to t_2.o, and every
     * slot field here pairs its key with its builder this way.
     */
    private static p_2 cardTitleSlot = l_2.b(439470049, false, (p_2) (composer, changed) -> ContinueWatchingSingletons.buildCardTitle((r_2) composer, (Integer) changed));

    private static p_2 cardButtonSlot = l_2.b(778358497, false, (p_2) (composer, changed) -> ContinueWatchingSingletons.buildCardButton((r_2) composer, (Integer) changed));

    private static p_2 cardIconSlot = l_2.b(-1710588482, false, (p_2) (composer, changed) -> ContinueWatchingSingletons.buildCardIcon((r_2) composer, (Integer) changed));

    private static p_2 removeFromListLabel = l_2.b(-1326382732, false, (p_2) (composer, changed) -> ContinueWatchingSingletons.buildRemoveLabel((r_2) composer, (Integer) changed));

    private static p_2 cardSpacer = l_2.b(127527761, false, (p_2) (composer, changed) -> ContinueWatchingSingletons.buildCardSpacer((r_2) composer, (Integer) changed));

    /**
     * lambda$made$0 to $4 lead to the title, remove label, icon, button and spacer builders in
     * that order, which differs from the order in which the fields are declared.
     */
    public static m0_2 lambda$made$0(r_2 composer, int changed) {
        return buildCardTitle(composer, changed);
    }

    public static m0_2 lambda$made$1(r_2 composer, int changed) {
        return buildRemoveLabel(composer, changed);
    }

    public static m0_2 lambda$made$2(r_2 composer, int changed) {
        return buildCardIcon(composer, changed);
    }

    public static m0_2 lambda$made$3(r_2 composer, int changed) {
        return buildCardButton(composer, changed);
    }

    public static m0_2 lambda$made$4(r_2 composer, int changed) {
        return buildCardSpacer(composer, changed);
    }

    /**
     * Draws the remove icon with no content description at h_2.g(18), tinted with
     * AppPalette.surfaceColor(), while the other builders use content colors.
     */
    private static m0_2 buildCardSpacer(r_2 composer, int changed) {
        // Example: with changed = 2, (changed & 3) != 2 is false; with 0, 1 or 3 it is true. The
        // low bit changed & 1 is passed alongside.
        if (composer.q((changed & 3) != 2, changed & 1)) {
            if (t_2.k()) {
                t_2.o(127527761, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$ContinueWatchingCardKt.lambda$127527761.<anonymous> (ContinueWatchingCard.kt:213)");
            }
            d_2 removeIcon = IconCatalog.INSTANCE.removeIcon();
            long jSurfaceColor = AppPalette.surfaceColor();
            k2_2.e(removeIcon, null, y3_2.p(m_2.a_5, h_2.g(18)), jSurfaceColor, composer, 3504, 0);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            composer.O();
        }
        return m0_2.a;
    }

    /**
     * Draws the card icon rather than text, at h_2.g(20), with a content description that f_2.b
     * looks up from ResourceIds.cardIconDescription.
     */
    private static m0_2 buildCardTitle(r_2 composer, int changed) {
        if (composer.q((changed & 3) != 2, changed & 1)) {
            if (t_2.k()) {
                t_2.o(439470049, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$ContinueWatchingCardKt.lambda$439470049.<anonymous> (ContinueWatchingCard.kt:150)");
            }
            d_2 cardIcon = IconCatalog.INSTANCE.cardIcon();
            String contentDescription = f_2.b(ResourceIds.cardIconDescription, composer, 0);
            long jContentColorValue = AppPalette.contentColorValue();
            k2_2.e(cardIcon, contentDescription, y3_2.p(m_2.a_5, h_2.g(20)), jContentColorValue, composer, 3456, 0);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            composer.O();
        }
        return m0_2.a;
    }

    /**
     * Shows the label from ResourceIds.cardActionLabel as text through db_2.j, tinted with
     * AppPalette.contentColor() and passed w_2.f(14); most other arguments are left null, zero or
     * false.
     */
    private static m0_2 buildCardButton(r_2 composer, int changed) {
        if (composer.q((changed & 3) != 2, changed & 1)) {
            if (t_2.k()) {
                t_2.o(778358497, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$ContinueWatchingCardKt.lambda$778358497.<anonymous> (ContinueWatchingCard.kt:203)");
            }
            String label = f_2.b(ResourceIds.cardActionLabel, composer, 0);
            long jContentColor = AppPalette.contentColor();
            db_2.j(label, null, jContentColor, null, w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24960, 0, 262122);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            composer.O();
        }
        return m0_2.a;
    }

    /**
     * Uses the same text call as buildCardButton, but the fixed literal "Remover da lista" is
     * passed directly instead of being looked up through f_2.b.
     */
    private static m0_2 buildRemoveLabel(r_2 composer, int changed) {
        if (composer.q((changed & 3) != 2, changed & 1)) {
            if (t_2.k()) {
                t_2.o(-1326382732, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$ContinueWatchingCardKt.lambda$-1326382732.<anonymous> (ContinueWatchingCard.kt:212)");
            }
            long jContentColor = AppPalette.contentColor();
            db_2.j("Remover da lista", null, jContentColor, null, w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24966, 0, 262122);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            composer.O();
        }
        return m0_2.a;
    }

    /**
     * Draws the card action icon with no content description at h_2.g(18), tinted with
     * AppPalette.contentColorValue().
     */
    private static m0_2 buildCardIcon(r_2 composer, int changed) {
        if (composer.q((changed & 3) != 2, changed & 1)) {
            if (t_2.k()) {
                t_2.o(-1710588482, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$ContinueWatchingCardKt.lambda$-1710588482.<anonymous> (ContinueWatchingCard.kt:204)");
            }
            d_2 cardActionIcon = IconCatalog.INSTANCE.cardActionIcon();
            long jContentColorValue = AppPalette.contentColorValue();
            k2_2.e(cardActionIcon, null, y3_2.p(m_2.a_5, h_2.g(18)), jContentColorValue, composer, 3504, 0);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            composer.O();
        }
        return m0_2.a;
    }

    /**
     * Each getter returns the field that was set at class initialization, and no code in this
     * class reassigns it, so repeated calls give the same p_2.
     */
    public final p_2 getRemoveFromListLabel() {
        return removeFromListLabel;
    }

    public final p_2 getCardIconSlot() {
        return cardIconSlot;
    }

    public final p_2 getCardSpacer() {
        return cardSpacer;
    }

    public final p_2 getCardTitleSlot() {
        return cardTitleSlot;
    }

    public final p_2 getCardButtonSlot() {
        return cardButtonSlot;
    }
}
