/*
 * Holds two composable lambdas for the shots episodes screen, created once at class initialisation
 * and returned by getters on INSTANCE. One emits a back icon labelled "Voltar" and the other a
 * close icon labelled "Fechar trailer", each through IconKt.e. Both unbox their change flags and
 * then run the body or call composer.O(). Both bracket the body with ComposerKt tracing only when
 * ComposerKt.k() is true.
 */
package com.miritro.app.ui.screens.shots;

import c2.Modifier;

import f0.SizeKt;

import g1.IconKt;

import app.icons.IconCatalog;

import j1.Composer;
import j1.ComposerKt;

import k2.Color;

import op.Function2;

import p2.ImageVector;

import theme.AppPalette;

import v1.ComposableLambdaKt;

import y3.Dp;

import yo.Unit;

/**
 * Composable lambda singletons for the shot-series episodes screen.
 */
public final class TorsaToEpisodesComposables {
    public static final TorsaToEpisodesComposables INSTANCE = new TorsaToEpisodesComposables();

    /**
     * Key -671703249 appears again in the trace call and label inside the body, so all three must
     * change together.
     */
    private static Function2 backLambda = ComposableLambdaKt.b(-671703249, false, (Function2<Composer, Integer, Unit>) new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer num) {
            invoke(composer, num.intValue());
            return Unit.a;
        }

        public final void invoke(Composer composer, int i) {
            // Example: i = 7 gives 7 & 3 = 3, which is not 2, so the first argument is true. The
            // value i = 2 would make it false.
            if (composer.q((i & 3) != 2, i & 1)) {
                if (ComposerKt.k()) {
                    ComposerKt.o(-671703249, i, -1, "com.miritro.app.ui.screens.shots.ComposableSingletons$TorsaToEpisodesScreenKt.lambda$-671703249.<anonymous> (TorsaToEpisodesScreen.kt:202)");
                }
                ImageVector icon = IconCatalog.INSTANCE.backIcon();
                // Unlike the close icon, which uses Color.b.g(), the back icon takes its tint from
                // AppPalette.contentColorValue(), read on every run of the body.
                long contentColorValue = AppPalette.contentColorValue();
                IconKt.e(icon, "Voltar", SizeKt.p(Modifier.a_5, Dp.g((float) 26)), contentColorValue, composer, 3504, 0);
                if (ComposerKt.k()) {
                    ComposerKt.n();
                }
            } else {
                composer.O();
            }
        }
    });

    /**
     * Mirrors backLambda in structure, but uses the close icon, the "Fechar trailer" label, 24 dp
     * instead of 26 and the Color.b.g() tint.
     */
    private static Function2 closeTrailerLambda = ComposableLambdaKt.b(-444582601, false, (Function2<Composer, Integer, Unit>) new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer num) {
            invoke(composer, num.intValue());
            return Unit.a;
        }

        public final void invoke(Composer composer, int i) {
            if (composer.q((i & 3) != 2, i & 1)) {
                if (ComposerKt.k()) {
                    ComposerKt.o(-444582601, i, -1, "com.miritro.app.ui.screens.shots.ComposableSingletons$TorsaToEpisodesScreenKt.lambda$-444582601.<anonymous> (TorsaToEpisodesScreen.kt:395)");
                }
                ImageVector icon = IconCatalog.INSTANCE.closeIcon();
                long tint = Color.b.g();
                IconKt.e(icon, "Fechar trailer", SizeKt.p(Modifier.a_5, Dp.g((float) 24)), tint, composer, 3504, 0);
                if (ComposerKt.k()) {
                    ComposerKt.n();
                }
            } else {
                composer.O();
            }
        }
    });

    private TorsaToEpisodesComposables() {
    }

    public final Function2 getBackLambda() {
        return backLambda;
    }

    public final Function2 getCloseTrailerLambda() {
        return closeTrailerLambda;
    }
}
