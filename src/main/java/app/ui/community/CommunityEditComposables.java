/*
 * Holds two shared content lambdas. Each is built once in a static field by l_2.b under a fixed
 * integer key and is returned by a getter on the INSTANCE singleton. backIcon passes the catalog's
 * back icon, the label "Voltar" and the palette content color to k2_2.e. messagePlaceholder passes
 * the string "Escreva sua mensagem..." and the palette progress color to db_2.j. Both skip their
 * work and call composer.O when composer.q returns false.
 */
package app.ui.community;

import g1.db_2;
import g1.k2_2;

import app.icons.IconCatalog;

import j1.r_2;
import j1.t_2;

import op.p_2;

import theme.ThemePalette;

import v1.l_2;

import yo.m0_2;

public final class CommunityEditComposables {
    public static final CommunityEditComposables INSTANCE = new CommunityEditComposables();

    /**
     * Built once under key 354747477, the same number backIcon passes to t_2.o, so the getter
     * hands out one shared lambda and not a new one per call.
     */
    private static p_2 backIconContent = l_2.b(354747477, false,
            (p_2) (composer, changed) -> backIcon((r_2) composer, (Integer) changed));

    public static final m0_2 backIcon(r_2 composer, int i) {
        // The first argument is false only when the two low bits of i equal 2. For example, i = 2
        // goes straight to composer.O, while i = 0, 1 or 3 reaches the branch if composer.q allows
        // it.
        if (composer.q((i & 3) != 2, i & 1)) {
            if (t_2.k()) {
                t_2.o(354747477, i, -1, "com.miritro.app.ui.screens.community.ComposableSingletons$CommunityEditScreenKt.lambda$354747477.<anonymous> (CommunityEditScreen.kt:88)");
            }
            k2_2.e(IconCatalog.INSTANCE.getBackIcon(), "Voltar", null, ThemePalette.getContentColorValue(), composer, 3120, 4);
            if (t_2.k()) {
                // Both paths return m0_2.a; the early return only follows the t_2.n call.
                t_2.n();
                return m0_2.a;
            }
            return m0_2.a;
        }
        composer.O();
        return m0_2.a;
    }

    /**
     * Key 425616992 matches the number messagePlaceholder passes to t_2.o.
     */
    private static p_2 messagePlaceholderContent = l_2.b(425616992, false,
            (p_2) (composer, changed) -> messagePlaceholder((r_2) composer, (Integer) changed));

    public static final m0_2 messagePlaceholder(r_2 composer, int i) {
        if (composer.q((i & 3) != 2, i & 1)) {
            if (t_2.k()) {
                t_2.o(425616992, i, -1, "com.miritro.app.ui.screens.community.ComposableSingletons$CommunityEditScreenKt.lambda$425616992.<anonymous> (CommunityEditScreen.kt:122)");
            }
            db_2.j("Escreva sua mensagem...", null, ThemePalette.getProgressColorValue(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 262138);
            if (t_2.k()) {
                t_2.n();
                return m0_2.a;
            }
            return m0_2.a;
        }
        composer.O();
        return m0_2.a;
    }

    public final p_2 getBackIconContent() {
        return backIconContent;
    }

    public final p_2 getMessagePlaceholderContent() {
        return messagePlaceholderContent;
    }
}
