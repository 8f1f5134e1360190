/*
 * Holds one composable lambda, created once when the class initialises and reached through the
 * getter on INSTANCE. The lambda emits a single BoxKt.b element. It runs or skips its body
 * depending on the change flags it receives, and wraps the body in optional ComposerKt tracing.
 */
package com.miritro.app.ui.screens.details;

import c2.Modifier;

import f0.BoxKt;
import f0.PaddingKt;
import f0.SizeKt;

import j1.Composer;
import j1.ComposerKt;

import k2.Color;

import n0.RoundedCornerShapeKt;

import op.Function2;

import v1.ComposableLambdaKt;

import y3.Dp;

import yo.Unit;

import z.BackgroundKt;

/**
 * Composable lambda singletons for the report-problem sheet.
 */
public final class ReportProblemSheetComposables {
    public static final ReportProblemSheetComposables INSTANCE = new ReportProblemSheetComposables();

    /**
     * The key -1109429064 is repeated in the ComposerKt.o call and in its trace label below. Keep
     * all three in step when editing.
     */
    private static Function2 reportProblemSheetLambda = ComposableLambdaKt.b(-1109429064, false, (Function2<Composer, Integer, Unit>) new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer num) {
            // Bridge for the generic Function2 signature. It unboxes num, so a null Integer throws
            // NullPointerException, and it always returns Unit.a.
            invoke(composer, num.intValue());
            return Unit.a;
        }

        public final void invoke(Composer composer, int i) {
            // The first argument is true unless the low two bits of i equal 2. For example, i = 2
            // gives false and takes the composer.O() branch, while i = 0, 1 or 3 gives true.
            if (composer.q((i & 3) != 2, i & 1)) {
                if (ComposerKt.k()) {
                    ComposerKt.o(-1109429064, i, -1, "com.miritro.app.ui.screens.details.ComposableSingletons$ReportProblemSheetKt.lambda$-1109429064.<anonymous> (ReportProblemSheet.kt:166)");
                }
                BoxKt.b(BackgroundKt.c(SizeKt.i(SizeKt.u(PaddingKt.r(Modifier.a_5, 0.0f, Dp.g((float) 10), 0.0f, Dp.g((float) 2), 5, null), Dp.g((float) 44)), Dp.g((float) 4)), Color.l(Color.b.g(), 0.3f, 0.0f, 0.0f, 0.0f, 14, null), RoundedCornerShapeKt.a(50)), composer, 0);
                if (ComposerKt.k()) {
                    ComposerKt.n();
                }
            } else {
                composer.O();
            }
        }
    });

    private ReportProblemSheetComposables() {
    }

    public final Function2 getReportProblemSheetLambda() {
        return reportProblemSheetLambda;
    }
}
