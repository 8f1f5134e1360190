/*
 * Provides the search icon slot for a screen header. buildSearchLabel draws it, searchLabelSlot
 * wraps that builder through l_2.b under key -564052379, which matches its t_2.o key, and both
 * getSearchLabelSlot and lambda$made$0 give access to it.
 */
package app.ui.components;

import c2.m_2;

import f0.y3_2;

import g1.k2_2;

import j1.r_2;
import j1.t_2;

import op.p_2;

import p2.d_2;

import v1.l_2;

import app.icons.IconCatalog;

import y3.h_2;

import app.theme.AppPalette;

import yo.m0_2;

/**
 * Composable lambda singleton used by the screen header.
 *
 * <p>The body runs only when the composer cannot skip it.
 */
public final class ScreenHeaderSingletons {

    public static final ScreenHeaderSingletons INSTANCE = new ScreenHeaderSingletons();

    private static p_2 searchLabelSlot = l_2.b(-564052379, false, (p_2) (composer, changed) -> ScreenHeaderSingletons.buildSearchLabel((r_2) composer, (Integer) changed));

    public static m0_2 lambda$made$0(r_2 composer, int changed) {
        return buildSearchLabel(composer, changed);
    }

    /**
     * Draws the search icon rather than a text label, at h_2.g(22), with the fixed description
     * "Buscar" and an AppPalette.contentColor() tint.
     */
    private static m0_2 buildSearchLabel(r_2 composer, int changed) {
        // Example: changed = 6 gives 6 & 3 = 2, so the first argument to composer.q is false, and
        // its low bit of 0 is passed alongside.
        if (composer.q((changed & 3) != 2, changed & 1)) {
            if (t_2.k()) {
                t_2.o(-564052379, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$ScreenHeaderKt.lambda$-564052379.<anonymous> (ScreenHeader.kt:76)");
            }
            d_2 searchIcon = IconCatalog.INSTANCE.searchIcon();
            long jContentColor = AppPalette.contentColor();
            k2_2.e(searchIcon, "Buscar", y3_2.p(m_2.a_5, h_2.g(22)), jContentColor, composer, 3504, 0);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            composer.O();
        }
        return m0_2.a;
    }

    public final p_2 getSearchLabelSlot() {
        return searchLabelSlot;
    }
}
