/*
 * Caches one composable lambda, built at class load, that draws the close icon for the episodes
 * panel at 20 dp. It is tinted with AppPalette's content color instead of white, and the getter
 * returns that same instance on each call.
 */
package app.player;

import app.icons.IconCatalog;

import app.theme.AppPalette;

import c2.Modifier;

import f0.Modifiers;

import g1.IconKt;

import j1.Composer;
import j1.ComposerKt;

import op.Function2;

import v1.ComposableLambdaKt;

import y3.Dp;

import yo.Unit;

public final class PlayerEpisodesPanelSingletons
{
    public static final PlayerEpisodesPanelSingletons INSTANCE = new PlayerEpisodesPanelSingletons();
    private static Function2 closeEpisodesButton = ComposableLambdaKt.composableLambdaInstance(1991265950, false, (Function2) (new Function2() {
        public Object invoke(Object p1, Object p2) {
            return this.invoke((Composer)p1, ((Integer)p2).intValue());
        }

        // Skips drawing and keeps the previous output when the composer judges from the changed
        // bits that this group need not run.
        public final Unit invoke(Composer composer, int changed) {
            if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                composer.skipToGroupEnd();
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(1991265950, changed, -1, "com.miritro.app.ui.screens.player.ComposableSingletons$PlayerEpisodesPanelKt.lambda$1991265950.<anonymous> (PlayerEpisodesPanel.kt:126)");
                }

                // The tint is read from AppPalette each time the body runs, so a palette change
                // appears on the next execution that is not skipped.
                IconKt.Icon(IconCatalog.INSTANCE.closeIcon(), "Fechar episódios", Modifiers.size(Modifier.Companion, Dp.of(20)), AppPalette.contentColorValue(), composer, 3504, 0);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            }

            return Unit.INSTANCE;
        }
    }));

    public final Function2 getCloseEpisodesButton() {
        return closeEpisodesButton;
    }
}
