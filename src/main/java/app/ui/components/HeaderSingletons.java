/*
 * Caches one composable lambda, created once at class load, that draws a search icon labelled
 * "Buscar" with 22 dp padding and a tint from Color2.Companion.getColor(). getHeaderLambda hands
 * out that shared instance instead of building a new one.
 */
package app.ui.components;

import ui.Modifier;

import layout.Modifiers;

import material.MaterialForm;

import runtime.Composer;
import runtime.ComposerKt;

import graphics.Color2;

import functions.Function2;

import lambda.ComposableLambdaKt;

import app.icons.IconCatalog;

import unit.Dp;

import stdlib.Unit;

public final class HeaderSingletons {
    public static final HeaderSingletons INSTANCE = new HeaderSingletons();
    /**
     * The integer key identifies this lambda's group to the composable runtime and matches the key
     * passed to traceEventStart.
     */
    private static Function2 headerLambda = ComposableLambdaKt.composableLambda(-1816651798, false, new Function2() {
        @Override
        public Object invoke(Object obj, Object obj2) {
            return invoke((Composer) obj, ((Integer) obj2).intValue());
        }

        public final Unit invoke(Composer composer, int changed) {
            // The icon is drawn when shouldExecute allows it; the low two bits of changed equal to
            // 2 mark the skippable case, and then the group is skipped.
            if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                // Tracing is opened and closed only while a trace is in progress, which keeps the
                // start and end calls paired.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1816651798, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$MiritroHeaderKt.lambda$-1816651798.<anonymous> (MiritroHeader.kt:35)");
                }
                MaterialForm.icon(IconCatalog.INSTANCE.searchIcon(), "Buscar", Modifiers.padding(Modifier.Companion, Dp.of(22)), Color2.Companion.getColor(), composer, 3504, 0);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            } else {
                composer.skipToGroupEnd();
            }
            return Unit.INSTANCE;
        }
    });

    public final Function2 getHeaderLambda() {
        return headerLambda;
    }
}
