/*
 * Holds two composable lambdas, built once at class initialisation and returned by getters on
 * INSTANCE. Each one emits a single icon from IconCatalog through IconKt.e, with a fixed label and
 * a tint from Color.b.g(). Both follow the same steps: unbox the change flags, choose between
 * running the body and calling composer.O(), and wrap the body in optional ComposerKt tracing.
 */
package com.miritro.app.ui.screens.details;

import c2.Modifier;

import f0.SizeKt;

import g1.IconKt;

import app.icons.IconCatalog;

import j1.Composer;
import j1.ComposerKt;

import k2.Color;

import op.Function2;

import p2.ImageVector;

import v1.ComposableLambdaKt;

import y3.Dp;

import yo.Unit;

/**
 * Composable lambda singletons for the trailer picture-in-picture screen.
 */
public final class TrailerPipComposables {
    public static final TrailerPipComposables INSTANCE = new TrailerPipComposables();

    /**
     * Key 635467526 is repeated in the trace call and its label below. The label
     * "Picture-in-picture" and the 22 dp value are what set this lambda apart from closeLambda.
     */
    private static Function2 pipTitleLambda = ComposableLambdaKt.b(635467526, false, (Function2<Composer, Integer, Unit>) new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer num) {
            invoke(composer, num.intValue());
            return Unit.a;
        }

        public final void invoke(Composer composer, int i) {
            // (i & 3) != 2 is false only when the low two bits are binary 10. For example, i = 6
            // gives 6 & 3 = 2, so the body is skipped and composer.O() runs instead.
            if (composer.q((i & 3) != 2, i & 1)) {
                if (ComposerKt.k()) {
                    ComposerKt.o(635467526, i, -1, "com.miritro.app.ui.screens.details.ComposableSingletons$TrailerPipScreenKt.lambda$635467526.<anonymous> (TrailerPipScreen.kt:103)");
                }
                ImageVector icon = IconCatalog.INSTANCE.pictureInPictureIcon();
                long tint = Color.b.g();
                // The icon and tint are fetched from IconCatalog and Color on every run of the
                // body rather than held by the lambda.
                IconKt.e(icon, "Picture-in-picture", SizeKt.p(Modifier.a_5, Dp.g((float) 22)), tint, composer, 3504, 0);
                if (ComposerKt.k()) {
                    ComposerKt.n();
                }
            } else {
                composer.O();
            }
        }
    });

    /**
     * Same structure as pipTitleLambda. It differs only in its key, the close icon, the "Fechar"
     * label and the 24 dp value.
     */
    private static Function2 closeLambda = ComposableLambdaKt.b(-467282769, false, (Function2<Composer, Integer, Unit>) new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer num) {
            invoke(composer, num.intValue());
            return Unit.a;
        }

        public final void invoke(Composer composer, int i) {
            if (composer.q((i & 3) != 2, i & 1)) {
                if (ComposerKt.k()) {
                    ComposerKt.o(-467282769, i, -1, "com.miritro.app.ui.screens.details.ComposableSingletons$TrailerPipScreenKt.lambda$-467282769.<anonymous> (TrailerPipScreen.kt:115)");
                }
                ImageVector icon = IconCatalog.INSTANCE.closeIcon();
                long tint = Color.b.g();
                IconKt.e(icon, "Fechar", SizeKt.p(Modifier.a_5, Dp.g((float) 24)), tint, composer, 3504, 0);
                if (ComposerKt.k()) {
                    ComposerKt.n();
                }
            } else {
                composer.O();
            }
        }
    });

    private TrailerPipComposables() {
    }

    public final Function2 getPipTitleLambda() {
        return pipTitleLambda;
    }

    public final Function2 getCloseLambda() {
        return closeLambda;
    }
}
