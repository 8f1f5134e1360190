/*
 * Caches one composable lambda, created once at class load, that draws the social-profile icon
 * with a null description, 10 dp padding through HelpPage.padding and a tint from
 * Color2.Companion.getColor(). The getter returns that shared instance.
 */
package app.ui.components;

import ui.Modifier;

import layout.HelpPage;

import material.MaterialForm;

import runtime.Composer;
import runtime.ComposerKt;

import graphics.Color2;

import functions.Function2;

import lambda.ComposableLambdaKt;

import app.icons.IconCatalog;

import unit.Dp;

import stdlib.Unit;

public final class SocialProfileSetupCardSingletons {
    public static final SocialProfileSetupCardSingletons INSTANCE = new SocialProfileSetupCardSingletons();
    /**
     * The integer key names this lambda's group and matches the one passed to traceEventStart
     * below.
     */
    private static Function2 socialProfileSetupCardLambda = ComposableLambdaKt.composableLambda(1879289803, false, new Function2() {
        @Override
        public Object invoke(Object obj, Object obj2) {
            return invoke((Composer) obj, ((Integer) obj2).intValue());
        }

        public final Unit invoke(Composer composer, int changed) {
            // When shouldExecute declines, with the low two bits of changed equal to 2 as the
            // skippable case, skipToGroupEnd skips the group instead of drawing the icon again.
            if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                // Start and end trace events are emitted only while tracing is active, so they
                // stay paired.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(1879289803, changed, -1, "com.miritro.app.ui.components.ComposableSingletons$SocialProfileSetupCardKt.lambda$1879289803.<anonymous> (SocialProfileSetupCard.kt:109)");
                }
                MaterialForm.icon(IconCatalog.INSTANCE.socialProfileIcon(), null, HelpPage.padding(Modifier.Companion, Dp.of(10)), Color2.Companion.getColor(), composer, 3504, 0);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            } else {
                composer.skipToGroupEnd();
            }
            return Unit.INSTANCE;
        }
    });

    public final Function2 getSocialProfileSetupCardLambda() {
        return socialProfileSetupCardLambda;
    }
}
