/*
 * Keeps one shared composable lambda whose body makes a single r_2.b call. The lambda is created
 * once in a static field, and getCastUiLambda hands out that same instance. The call's argument is
 * a Modifier chain built from Modifier.Companion by nested calls using the values 12, 4, 40 and 4.
 * It also takes u1_2.l applied to u1_2.b.g() with 0.22F, and g_2.a(50).
 */
package app.cast;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;

import f0.g3_2;
import f0.r_2;
import f0.y3_2;

import k2.u1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import n0.g_2;

import y3.h_2;

import z.j_2;

/**
 * Compose singleton lambdas for CastUi.
 */
public final class CastUiSingletons {

    public static final CastUiSingletons instance = new CastUiSingletons();

    /**
     * The number 534236137 is the key this lambda is registered under, and it is repeated in
     * traceEventStart so trace events match it.
     */
    private static Function2 castUiLambda =
            ComposableLambdaKt.composableLambdaInstance(534236137, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> castUiContent(composer, changed));

    public final Function2 getCastUiLambda() { return castUiLambda; }

    private static Unit castUiContent(final Composer composer, final int changed) {
        // When the low two bits of changed equal 2, nothing has changed, so the else branch calls
        // skipToGroupEnd and keeps the previous output.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(534236137, changed, -1, "com.miritro.app.cast.ComposableSingletons$CastUiKt.lambda$534236137.<anonymous> (CastUi.kt:111)");
            }

            Modifier.Companion companion = Modifier.Companion;
            float topPadding = h_2.g(12);
            // small (4) is used twice: once in the innermost g3_2.r call, and once in the y3_2.i
            // call wrapped around it.
            float small = 4;
            r_2.b(j_2.c(y3_2.i(y3_2.u(g3_2.r(companion, 0.0F, topPadding, 0.0F, h_2.g(small), 5, null), h_2.g(40)),
                    h_2.g(small)), u1_2.l(u1_2.b.g(), 0.22F, 0.0F, 0.0F, 0.0F, 14, null), g_2.a(50)), composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return Unit.INSTANCE;
            }
            return Unit.INSTANCE;
        } else {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
    }
}
