/*
 * Provides two fixed slots for a searchable picker field: placeholder text and a search icon. Each
 * builder is wrapped once into a static p_2 field through l_2.b, keyed by the same number that the
 * builder passes to t_2.o, and getters on INSTANCE hand out those fields. Drawing happens only on
 * the composer.q branch; the other branch calls composer.O().
 */
package app.ui.components;

import c2.m_2;

import f0.y3_2;

import g1.db_2;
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
 * Composable lambda singletons used by the searchable picker field.
 *
 * <p>Each body runs only when the composer cannot skip it.
 */
public final class SearchablePickerSingletons {

    public static final SearchablePickerSingletons INSTANCE = new SearchablePickerSingletons();

    private static p_2 searchPlaceholderSlot = l_2.b(1339357475, false, (p_2) (composer, changed) -> SearchablePickerSingletons.buildSearchPlaceholder((r_2) composer, (Integer) changed));

    private static p_2 searchIconSlot = l_2.b(-1384375038, false, (p_2) (composer, changed) -> SearchablePickerSingletons.buildSearchIcon((r_2) composer, (Integer) changed));

    /**
     * lambda$made$0 leads to the icon and lambda$made$1 leads to the placeholder, which is the
     * reverse of the order in which the fields are declared.
     */
    public static m0_2 lambda$made$0(r_2 composer, int changed) {
        return buildSearchIcon(composer, changed);
    }

    public static m0_2 lambda$made$1(r_2 composer, int changed) {
        return buildSearchPlaceholder(composer, changed);
    }

    /**
     * Shows the literal "Buscar..." through db_2.j, tinted with AppPalette.contentColorValue(). It
     * passes 0L in the position where the card text builders pass w_2.f(14).
     */
    private static m0_2 buildSearchPlaceholder(r_2 composer, int changed) {
        if (composer.q((changed & 3) != 2, changed & 1)) {
            if (t_2.k()) {
                t_2.o(1339357475, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$SearchablePickerFieldKt.lambda$1339357475.<anonymous> (SearchablePickerField.kt:105)");
            }
            long jContentColorValue = AppPalette.contentColorValue();
            db_2.j("Buscar...", null, jContentColorValue, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 262138);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            composer.O();
        }
        return m0_2.a;
    }

    /**
     * Draws the search icon at h_2.g(20) with a null content description, whereas
     * ScreenHeaderSingletons gives the same icon the description "Buscar".
     */
    private static m0_2 buildSearchIcon(r_2 composer, int changed) {
        if (composer.q((changed & 3) != 2, changed & 1)) {
            if (t_2.k()) {
                t_2.o(-1384375038, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$SearchablePickerFieldKt.lambda$-1384375038.<anonymous> (SearchablePickerField.kt:106)");
            }
            d_2 searchIcon = IconCatalog.INSTANCE.searchIcon();
            long jContentColorValue = AppPalette.contentColorValue();
            k2_2.e(searchIcon, null, y3_2.p(m_2.a_5, h_2.g(20)), jContentColorValue, composer, 3504, 0);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            composer.O();
        }
        return m0_2.a;
    }

    /**
     * Both getters return fields set once at class initialization, so every call gives the same
     * p_2 instance.
     */
    public final p_2 getSearchIconSlot() {
        return searchIconSlot;
    }

    public final p_2 getSearchPlaceholderSlot() {
        return searchPlaceholderSlot;
    }
}
