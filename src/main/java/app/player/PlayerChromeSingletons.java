/*
 * Holds three cached composable lambdas, each drawing one white icon at a fixed size: back at 24
 * dp, picture-in-picture at 22 dp and lock at 21 dp. Each is built once when the class loads, kept
 * in a static field and handed out by a getter, so every caller receives the same lambda instance
 * rather than a new one per recomposition.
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

public final class PlayerChromeSingletons
{
    public static final PlayerChromeSingletons INSTANCE = new PlayerChromeSingletons();
    /**
     * The first argument is the key for this lambda; the three lambdas here each use a distinct
     * key.
     */
    private static Function2 backButton = ComposableLambdaKt.composableLambdaInstance(1807035196, false, (Function2) (new Function2() {
        // Untyped entry point: casts the arguments to Composer and Integer, unboxes the int and
        // forwards to the typed overload, so other argument types fail the cast.
        public Object invoke(Object p1, Object p2) {
            return this.invoke((Composer)p1, ((Integer)p2).intValue());
        }

        public final Unit invoke(Composer composer, int changed) {
            // When the composer reports from the changed bits that this group need not run again,
            // skipToGroupEnd reuses its previous output instead of drawing the icon.
            if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                composer.skipToGroupEnd();
            } else {
                // Start and end sit behind the same tracing check, so they are emitted as a pair
                // or not at all.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(1807035196, changed, -1, "com.miritro.app.ui.screens.player.ComposableSingletons$PlayerChromeKt.lambda$1807035196.<anonymous> (PlayerChrome.kt:189)");
                }

                // Draws the back icon at 24 dp in white, with its content description text for
                // accessibility.
                IconKt.Icon(IconCatalog.INSTANCE.backIcon(), "Voltar", Modifiers.size(Modifier.Companion, Dp.of(24)), Color2.Companion.getWhite(), composer, 3504, 0);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            }

            return Unit.INSTANCE;
        }
    }));
    private static Function2 pipButton = ComposableLambdaKt.composableLambdaInstance(-249885709, false, (Function2)(new Function2() {
        public Object invoke(Object p1, Object p2) {
            return this.invoke((Composer)p1, ((Integer)p2).intValue());
        }

        public final Unit invoke(Composer composer, int changed) {
            if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                composer.skipToGroupEnd();
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-249885709, changed, -1, "com.miritro.app.ui.screens.player.ComposableSingletons$PlayerChromeKt.lambda$-249885709.<anonymous> (PlayerChrome.kt:222)");
                }

                IconKt.Icon(IconCatalog.INSTANCE.pipIcon(), "Picture in Picture", Modifiers.size(Modifier.Companion, Dp.of(22)), Color2.Companion.getWhite(), composer, 3504, 0);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            }

            return Unit.INSTANCE;
        }
    }));
    private static Function2 lockButton = ComposableLambdaKt.composableLambdaInstance(1240682996, false, (Function2)(new Function2() {
        public Object invoke(Object p1, Object p2) {
            return this.invoke((Composer)p1, ((Integer)p2).intValue());
        }

        public final Unit invoke(Composer composer, int changed) {
            if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                composer.skipToGroupEnd();
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(1240682996, changed, -1, "com.miritro.app.ui.screens.player.ComposableSingletons$PlayerChromeKt.lambda$1240682996.<anonymous> (PlayerChrome.kt:225)");
                }

                IconKt.Icon(IconCatalog.INSTANCE.lockIcon(), "Bloquear", Modifiers.size(Modifier.Companion, Dp.of(21)), Color2.Companion.getWhite(), composer, 3504, 0);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            }

            return Unit.INSTANCE;
        }
    }));

    /**
     * Getters return the cached static field itself, so repeated calls hand back the same lambda.
     */
    public final Function2 getPipButton() {
        return pipButton;
    }

    public final Function2 getLockButton() {
        return lockButton;
    }

    public final Function2 getBackButton() {
        return backButton;
    }
}
