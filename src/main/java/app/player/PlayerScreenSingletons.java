/*
 * Caches a single composable lambda, created at class load, that draws the unlock icon in
 * AppPalette's content color; getUnlockButton hands back that stored instance.
 */
package app.player;

import app.icons.IconCatalog;

import app.theme.AppPalette;

import g1.IconKt;

import j1.Composer;
import j1.ComposerKt;

import op.Function2;

import v1.ComposableLambdaKt;

import yo.Unit;

public final class PlayerScreenSingletons
{
    public static final PlayerScreenSingletons INSTANCE = new PlayerScreenSingletons();
    private static Function2 unlockButton = ComposableLambdaKt.composableLambdaInstance(1110892055, false, (Function2)(new Function2() {
        public Object invoke(Object p1, Object p2) {
            return this.invoke((Composer)p1, ((Integer)p2).intValue());
        }

        public final Unit invoke(Composer composer, int changed) {
            // Uses the composer's skip check on the changed bits, jumping to the group end instead
            // of drawing when a rerun is not needed.
            if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                composer.skipToGroupEnd();
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(1110892055, changed, -1, "com.miritro.app.ui.screens.player.ComposableSingletons$PlayerScreenKt.lambda$1110892055.<anonymous> (PlayerScreen.kt:2092)");
                }

                // Unlike the other icon lambdas in this package, this one sets no size modifier,
                // leaving sizing to Icon itself.
                IconKt.Icon(IconCatalog.INSTANCE.unlockIcon(), "Desbloquear", null, AppPalette.contentColorValue(), composer, 3120, 4);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            }

            return Unit.INSTANCE;
        }
    }));

    public final Function2 getUnlockButton() {
        return unlockButton;
    }
}
