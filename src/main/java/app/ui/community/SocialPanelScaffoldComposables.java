/*
 * Holds two shared content lambdas built once by l_2.b, each exposed by a getter on INSTANCE.
 * loadingRow lays out a placeholder row. It opens a row node holding a 40-unit block, a 12-unit
 * spacer, a nested column of two bars and a trailing 72-by-30 bar. Each node is opened, configured
 * through an updater and later closed by composer.z in nesting order. backIcon matches the one
 * used on the community edit screen, under its own key.
 */
package app.ui.community;

import a3.p0_2;

import c2.c_2;
import c2.j_2;
import c2.m_2;

import sorting.g_2;

import f0.b4_2;
import f0.g3_2;
import f0.i0_2;
import f0.i_2;
import f0.s3_2;
import f0.v3_2;
import f0.w3_2;
import f0.y3_2;

import g1.k2_2;

import app.icons.IconCatalog;

import j1.l6_2;
import j1.r_2;
import j1.t_2;

import op.p_2;
import op.q_2;

import theme.ThemePalette;

import v1.l_2;

import yo.m0_2;

public final class SocialPanelScaffoldComposables {
    public static final SocialPanelScaffoldComposables INSTANCE = new SocialPanelScaffoldComposables();

    /**
     * A three-argument lambda; the index it receives is passed to loadingRow but is not read
     * there.
     */
    private static q_2 loadingRowContent = l_2.b(-1187425700, false,
            (q_2) (index, composer, changed) -> loadingRow((Integer) index, (r_2) composer, (Integer) changed));

    // Skeleton row: avatar, spacer, a weighted column of two text bars and a trailing bar
    public static final m0_2 loadingRow(int index, r_2 composer, int i) {
        // Mask 0x11 keeps bits 0 and 4, and only the value 16 fails the test. For example, i = 16
        // goes to composer.O, while i = 17 or 0 can enter the branch.
        if (composer.q((i & 0x11) != 16, i & 1)) {
            if (t_2.k()) {
                t_2.o(-1187425700, i, -1, "com.miritro.app.ui.screens.community.ComposableSingletons$SocialPanelScaffoldKt.lambda$-1187425700.<anonymous> (SocialPanelScaffold.kt:234)");
            }
            m_2.a_2 modifier = m_2.a_5;
            m_2 modifierFillWidth = y3_2.h(modifier, 0.0F, 1, null);
            float horizontalPadding = y3.h_2.g(14);
            // This one value is reused as the row's vertical padding, the spacer width and the
            // first bar's height.
            float blockSize = 12;
            m_2 modifierPadding = g3_2.o(modifierFillWidth, horizontalPadding, y3.h_2.g(blockSize));
            c_2.a_2 alignments = c_2.a;
            c_2.c_3 alignmentCenterVertically = alignments.i();
            i_2 arrangement = i_2.a;
            p0_2 measurePolicy = s3_2.b(arrangement.i(), alignmentCenterVertically, composer, 48);
            int currentCompositeKeyHash = Long.hashCode(j1.m_2.b(composer, 0));
            j1.e0_2 compositionLocalMap = composer.u();
            m_2 modifierMaterialize = j_2.e(composer, modifierPadding);
            g_2.a_2 nodeSetters = g_2.a9;
            op.a_2 constructor = nodeSetters.b();
            // When composer.l() is null, j1.m_2.d() runs before the node is started.
            if (composer.l() == null) {
                j1.m_2.d();
            }
            composer.M();
            // composer.f() decides between passing the node constructor to composer.B and calling
            // composer.v on an existing node.
            if (composer.f()) {
                composer.B(constructor);
            } else {
                composer.v();
            }
            // The updater writes the measure policy, the locals map and the key hash. It then
            // calls l6_2.d and writes the materialized modifier. The nested column below repeats
            // this same order.
            r_2 rowUpdater = l6_2.b(composer);
            l6_2.f(rowUpdater, measurePolicy, nodeSetters.d());
            l6_2.f(rowUpdater, compositionLocalMap, nodeSetters.f());
            l6_2.f(rowUpdater, currentCompositeKeyHash, nodeSetters.c());
            l6_2.d(rowUpdater, nodeSetters.a());
            l6_2.f(rowUpdater, modifierMaterialize, nodeSetters.e());
            w3_2 rowScope = w3_2.a;
            // Only this avatar block passes a shape-like argument, n0.g_2.f(). The other blocks
            // pass null with flag 2.
            SocialPanelScaffoldKtKt.SocialSkeletonBlock(y3_2.p(modifier, y3.h_2.g(40)), n0.g_2.f(), composer, 6, 0);
            b4_2.a(y3_2.u(modifier, y3.h_2.g(blockSize)), composer, 6);
            // The column's modifier is derived from rowScope with factor 1.0F. That ties it to the
            // row opened above, so the row must still be open here.
            m_2 modifierWeight = v3_2.b(rowScope, modifier, 1.0F, false, 2, null);
            // Children of the column are spaced 6 units apart.
            p0_2 measurePolicy2 = f0.e0_2.a(arrangement.q(y3.h_2.g(6)), alignments.k(), composer, 6);
            int currentCompositeKeyHash2 = Long.hashCode(j1.m_2.b(composer, 0));
            j1.e0_2 compositionLocalMap2 = composer.u();
            m_2 modifierMaterialize2 = j_2.e(composer, modifierWeight);
            op.a_2 constructor2 = nodeSetters.b();
            if (composer.l() == null) {
                j1.m_2.d();
            }
            composer.M();
            if (composer.f()) {
                composer.B(constructor2);
            } else {
                composer.v();
            }
            r_2 columnUpdater = l6_2.b(composer);
            l6_2.f(columnUpdater, measurePolicy2, nodeSetters.d());
            l6_2.f(columnUpdater, compositionLocalMap2, nodeSetters.f());
            l6_2.f(columnUpdater, currentCompositeKeyHash2, nodeSetters.c());
            l6_2.d(columnUpdater, nodeSetters.a());
            l6_2.f(columnUpdater, modifierMaterialize2, nodeSetters.e());
            i0_2 columnScope = i0_2.a;
            // The two bars use fractions 0.5 and 0.32 with heights 12 and 10, giving a longer line
            // above a shorter one.
            SocialPanelScaffoldKtKt.SocialSkeletonBlock(y3_2.i(y3_2.g(modifier, 0.5F), y3.h_2.g(blockSize)), null, composer, 6, 2);
            SocialPanelScaffoldKtKt.SocialSkeletonBlock(y3_2.i(y3_2.g(modifier, 0.32F), y3.h_2.g(10)), null, composer, 6, 2);
            // This call closes the nested column, so the next bar is added to the row, not to the
            // column.
            composer.z();
            SocialPanelScaffoldKtKt.SocialSkeletonBlock(y3_2.i(y3_2.u(modifier, y3.h_2.g(72)), y3.h_2.g(30)), null, composer, 6, 2);
            // Closes the row. Without it the row node would stay open for whatever is emitted
            // next.
            composer.z();
            if (t_2.k()) {
                t_2.n();
            }
            return m0_2.a;
        }
        composer.O();
        return m0_2.a;
    }

    /**
     * Key 1685577764 matches the t_2.o call inside backIcon.
     */
    private static p_2 backIconContent = l_2.b(1685577764, false,
            (p_2) (composer, changed) -> backIcon((r_2) composer, (Integer) changed));

    public static final m0_2 backIcon(r_2 composer, int i) {
        if (composer.q((i & 3) != 2, i & 1)) {
            if (t_2.k()) {
                t_2.o(1685577764, i, -1, "com.miritro.app.ui.screens.community.ComposableSingletons$SocialPanelScaffoldKt.lambda$1685577764.<anonymous> (SocialPanelScaffold.kt:77)");
            }
            k2_2.e(IconCatalog.INSTANCE.getBackIcon(), "Voltar", null, ThemePalette.getContentColorValue(), composer, 3120, 4);
            if (t_2.k()) {
                t_2.n();
            }
            return m0_2.a;
        }
        composer.O();
        return m0_2.a;
    }

    /**
     * Returns the same shared q_2 instance on every call.
     */
    public final q_2 getLoadingRowContent() {
        return loadingRowContent;
    }

    public final p_2 getBackIconContent() {
        return backIconContent;
    }
}
