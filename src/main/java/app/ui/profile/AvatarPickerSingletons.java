/*
 * Keeps one composable lambda, created once in a static field, that draws the close icon with the
 * text "Fechar" in the progress palette colour; getCloseLambda hands back that same instance on
 * every call.
 */
package app.ui.profile;

import g1.k2_2;

import app.icons.IconCatalog;

import j1.r_2;
import j1.t_2;

import op.p_2;

import theme.AppPalette;

import v1.l_2;

import yo.m0_2;

public final class AvatarPickerSingletons {
    public static final AvatarPickerSingletons INSTANCE = new AvatarPickerSingletons();
    private static p_2 closeLambda = l_2.b(340741979, false,
            (p_2) (composer, changed) -> closeButtonContent((r_2) composer, (Integer) changed));

    /**
     * With changedClose = 6, 6 & 3 is 2, so q receives false; with 5, 5 & 3 is 1, so it receives
     * true.
     */
    private static m0_2 closeButtonContent(r_2 closeButtonContent, int changedClose) {
        // Runs the body unless the composer reports it can be skipped
        if (closeButtonContent.q((changedClose & 3) != 2, changedClose & 1)) {
            // This t_2.o and the t_2.n below sit behind the same t_2.k() test.
            if (t_2.k()) {
                t_2.o(340741979, changedClose, -1, "com.example.app.ui.screens.profile.ComposableSingletons$AvatarPickerDialogKt.lambda$340741979.<anonymous> (AvatarPickerDialog.kt:72)");
            }
            k2_2.e(IconCatalog.INSTANCE.closeIcon(), "Fechar", null, AppPalette.progressColorValue(), closeButtonContent, 3120, 4);
            if (t_2.k()) {
                t_2.n();
            }
        } else {
            closeButtonContent.O();
        }
        return m0_2.a;
    }

    public final p_2 getCloseLambda() {
        return closeLambda;
    }
}
