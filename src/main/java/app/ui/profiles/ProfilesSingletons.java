/*
 * Keeps one shared composable lambda that, when the composer runs it, makes a single db_2.j call
 * with the text "Nome" and the value of AppPalette.progressColorValue(). The lambda is created
 * once in a static field, and getNameFieldLambda returns that same instance to every caller.
 */
package app.ui.profiles;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.theme.AppPalette;

import g1.db_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ProfilesSingletons {

    public static final ProfilesSingletons instance = new ProfilesSingletons();

    /**
     * Key 413983596 registers this lambda and is repeated in traceEventStart so trace events line
     * up with it.
     */
    private static Function2 nameFieldLambda =
            ComposableLambdaKt.composableLambdaInstance(413983596, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> nameFieldContent(composer, changed));

    public final Function2 getNameFieldLambda() { return nameFieldLambda; }

    private static Unit nameFieldContent(final Composer $composer, final int $changed) {
        // When the low two bits of $changed equal 2, nothing has changed, so the earlier output is
        // kept through skipToGroupEnd.
        if (!$composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(413983596, $changed, -1, "com.miritro.app.ui.screens.profiles.ComposableSingletons$ViewerProfilesUiKt.lambda$413983596.<anonymous> (ViewerProfilesUi.kt:585)");
            }

            db_2.j("Nome", null, AppPalette.progressColorValue(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 390, 0, 262138);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        return Unit.INSTANCE;
    }
}
