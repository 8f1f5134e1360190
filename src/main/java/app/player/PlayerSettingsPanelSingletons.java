/*
 * Caches one composable lambda, built once at class load, that draws the settings panel's close
 * icon at 20 dp in white; the getter returns the stored instance so callers share it.
 */
package app.player;

import app.icons.IconCatalog;

import c2.Modifier;

import f0.Modifiers;

import g1.IconKt;

import j1.Composer;
import j1.ComposerKt;

import k2.Color2;

import op.Function2;

import v1.ComposableLambdaKt;

import y3.Dp;

import yo.Unit;

public final class PlayerSettingsPanelSingletons
{
    public static final PlayerSettingsPanelSingletons INSTANCE = new PlayerSettingsPanelSingletons();
    private static Function2 closeSettingsButton = ComposableLambdaKt.composableLambdaInstance(-1795673942, false, (Function2)(new Function2() {
        public Object invoke(Object p1, Object p2) {
            return this.invoke((Composer)p1, ((Integer)p2).intValue());
        }

        public final Unit invoke(Composer composer, int changed) {
            // Skips the body and keeps earlier output when the composer's check on the changed
            // bits says this group need not run.
            if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                composer.skipToGroupEnd();
            } else {
                // Tracing start and end share the same guard, so no event is emitted when tracing
                // is off.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1795673942, changed, -1, "com.miritro.app.ui.screens.player.ComposableSingletons$PlayerSettingsPanelKt.lambda$-1795673942.<anonymous> (PlayerSettingsPanel.kt:105)");
                }

                IconKt.Icon(IconCatalog.INSTANCE.closeIcon(), "Fechar", Modifiers.size(Modifier.Companion, Dp.of(20)), Color2.Companion.getWhite(), composer, 3504, 0);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            }

            return Unit.INSTANCE;
        }
    }));

    public final Function2 getCloseSettingsButton() {
        return closeSettingsButton;
    }
}
