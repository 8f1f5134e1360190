/*
 * Keeps three composable lambdas for the profile screen, each built once in a static field and
 * returned as the same instance by its getter. iconContent draws the header icon and titleContent
 * the title icon, each labelled from ResourceIds and tinted with the content colour. badgeContent
 * emits a row holding the VIP icon, a b4_2.a call and the text "VIP", with the icon and text both
 * in the chip colour. Each body runs only when the composer check passes and otherwise calls O().
 */
package app.ui.profile;

import a3.p0_2;

import c2.c_2;
import c2.j_2;
import c2.m_2;

import sorting.g_2;

import f0.b4_2;
import f0.g3_2;
import f0.s3_2;
import f0.w3_2;
import f0.y3_2;

import g1.db_2;
import g1.k2_2;

import h3.f_2;

import app.icons.IconCatalog;

import j1.e0_2;
import j1.l6_2;
import j1.r_2;
import j1.t_2;

import op.a_2;
import op.p_2;

import p2.d_2;

import q3.b0_2;

import app.resources.ResourceIds;

import theme.AppPalette;

import v1.l_2;

import y3.w_2;

import yo.m0_2;

public final class ProfileScreenSingletons {

    public static final ProfileScreenSingletons INSTANCE = new ProfileScreenSingletons();
    /**
     * Uses key -918368394, the same number iconContent passes to t_2.o; keep the two equal if
     * either changes.
     */
    private static p_2 iconLambda = l_2.b(-918368394, false,
            (p_2) (composer, changed) -> iconContent((r_2) composer, (Integer) changed));
    private static p_2 titleLambda = l_2.b(-1466225775, false,
            (p_2) (composer, changed) -> titleContent((r_2) composer, (Integer) changed));
    private static p_2 badgeLambda = l_2.b(2035348369, false,
            (p_2) (composer, changed) -> badgeContent((r_2) composer, (Integer) changed));

    private static m0_2 badgeContent(r_2 Composer, int i) {
        // Same skip test as the other bodies: i of 2 or 6 makes the first argument to q false,
        // while 0, 1 or 3 make it true.
        if (Composer.q((i & 3) != 2, i & 1)) {
            if (t_2.k()) {
                t_2.o(2035348369, i, -1, "com.example.app.ui.screens.profile.ComposableSingletons$ProfileScreenKt.lambda$2035348369.<anonymous> (ProfileScreen.kt:481)");
            }
            m_2.a_2 companion = m_2.a_5;
            // The two padding values go through y3.h_2.g, 6 for the first and 3 for the second.
            m_2 paddedModifier = g3_2.o(companion, y3.h_2.g(6), y3.h_2.g(3));
            c_2.c_3 verticalAlignment = c_2.a.i();
            p0_2 measurePolicy = s3_2.b(f0.i_2.a.i(), verticalAlignment, Composer, 48);
            // Long.hashCode folds the long into an int by XORing its high and low halves, so
            // 0x100000002 gives 1 ^ 2 = 3.
            int composeKey = Long.hashCode(j1.m_2.b(Composer, 0));
            e0_2 compositionLocalMap = Composer.u();
            m_2 composedMod = j_2.e(Composer, paddedModifier);
            g_2.a_2 composeNode = g_2.a9;
            a_2 action = composeNode.b();
            // Emits the row layout node inline
            if (Composer.l() == null) {
                j1.m_2.d();
            }
            // When f() is true the action from composeNode.b() is passed to B; otherwise v() is
            // called, so the action is used on one path only.
            Composer.M();
            if (!Composer.f()) {
                Composer.v();
            } else {
                Composer.B(action);
            }
            // The updater writes the measure policy, the locals, the key, then l6_2.d, then the
            // modifier, each against the matching composeNode getter.
            r_2 updater = l6_2.b(Composer);
            l6_2.f(updater, measurePolicy, composeNode.d());
            l6_2.f(updater, compositionLocalMap, composeNode.f());
            l6_2.f(updater, composeKey, composeNode.c());
            l6_2.d(updater, composeNode.a());
            l6_2.f(updater, composedMod, composeNode.e());
            w3_2 rowScope = w3_2.a;
            d_2 vipIcon = IconCatalog.INSTANCE.vipIcon();
            long vIPColorValue = AppPalette.chipColorValue();
            // The icon gets a null description and the same chip colour as the text below.
            k2_2.e(vipIcon, null, y3_2.p(companion, y3.h_2.g(10)), vIPColorValue, Composer, 3504, 0);
            b4_2.a(y3_2.u(companion, y3.h_2.g(3)), Composer, 6);
            // Only the text, the colour, w_2.f(12) and b0_2.b.d() are set; the other slots get
            // null, 0, 0L or false.
            db_2.j("VIP", null, AppPalette.chipColorValue(), null, w_2.f(12), null, b0_2.b.d(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, Composer, 1597830, 0, 262058);
            // Follows the three content calls, balancing the Composer.M() call made before the
            // node setup.
            Composer.z();
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            Composer.O();
        }
        return m0_2.a;
    }

    private static m0_2 titleContent(r_2 Composer, int i) {
        if (Composer.q((i & 3) != 2, i & 1)) {
            if (t_2.k()) {
                t_2.o(-1466225775, i, -1, "com.example.app.ui.screens.profile.ComposableSingletons$ProfileScreenKt.lambda$-1466225775.<anonymous> (ProfileScreen.kt:412)");
            }
            d_2 titleIcon = IconCatalog.INSTANCE.titleIcon();
            // The label is looked up through f_2.b on each run of the body, not stored in the
            // lambda.
            String stringResource = f_2.b(ResourceIds.titleIconLabel, Composer, 0);
            long contentColorValue = AppPalette.contentColorValue();
            // Unlike iconContent, this passes a modifier built from 22 instead of null.
            k2_2.e(titleIcon, stringResource, y3_2.p(m_2.a_5, y3.h_2.g(22)), contentColorValue, Composer, 3456, 0);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            Composer.O();
        }
        return m0_2.a;
    }

    private static m0_2 iconContent(r_2 Composer, int i) {
        if (Composer.q((i & 3) != 2, i & 1)) {
            if (t_2.k()) {
                t_2.o(-918368394, i, -1, "com.example.app.ui.screens.profile.ComposableSingletons$ProfileScreenKt.lambda$-918368394.<anonymous> (ProfileScreen.kt:401)");
            }
            // Passes null in the third position and 4 as the last int, where titleContent passes a
            // modifier and 0.
            k2_2.e(IconCatalog.INSTANCE.headerIcon(), f_2.b(ResourceIds.headerIconLabel, Composer, 0), null, AppPalette.contentColorValue(), Composer, 3072, 4);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            Composer.O();
        }
        return m0_2.a;
    }

    public final p_2 getTitleLambda() {
        return titleLambda;
    }

    public final p_2 getIconLambda() {
        return iconLambda;
    }

    public final p_2 getBadgeLambda() {
        return badgeLambda;
    }
}
