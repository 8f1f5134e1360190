/*
 * Provides one fixed slot for a keyboard media preview. buildRemoveMediaText draws a remove icon,
 * removeMediaSlot wraps it through l_2.b under key -8935796, which is the key the builder also
 * passes to t_2.o, and both getRemoveMediaSlot and lambda$made$0 lead to it.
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
 * Composable lambda singleton used by the keyboard media preview.
 *
 * <p>The body runs only when the composer cannot skip it.
 */
public final class KeyboardMediaPreviewSingletons {

    public static final KeyboardMediaPreviewSingletons INSTANCE = new KeyboardMediaPreviewSingletons();

    private static p_2 removeMediaSlot = l_2.b(-8935796, false, (p_2) (composer, changed) -> KeyboardMediaPreviewSingletons.buildRemoveMediaText((r_2) composer, (Integer) changed));

    public static m0_2 lambda$made$0(r_2 composer, int changed) {
        return buildRemoveMediaText(composer, changed);
    }

    /**
     * Draws an icon rather than text: the remove icon at h_2.g(18), with the fixed description
     * "Remover midia" and an AppPalette.contentColorValue() tint.
     */
    private static m0_2 buildRemoveMediaText(r_2 composer, int changed) {
        // When composer.q returns false, only composer.O() runs and nothing is drawn, but m0_2.a
        // is still returned.
        if (composer.q((changed & 3) != 2, changed & 1)) {
            if (t_2.k()) {
                t_2.o(-8935796, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$KeyboardMediaPreviewKt.lambda$-8935796.<anonymous> (KeyboardMediaPreview.kt:73)");
            }
            d_2 removeIcon = IconCatalog.INSTANCE.removeIcon();
            long jContentColorValue = AppPalette.contentColorValue();
            k2_2.e(removeIcon, "Remover midia", y3_2.p(m_2.a_5, h_2.g(18)), jContentColorValue, composer, 3504, 0);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            composer.O();
        }
        return m0_2.a;
    }

    public final p_2 getRemoveMediaSlot() {
        return removeMediaSlot;
    }
}
