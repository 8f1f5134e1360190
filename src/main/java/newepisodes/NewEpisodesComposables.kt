/*
 * Holds two prebuilt composable lambdas for the new-episodes screen. The screen lambda draws one
 * icon, and the item lambda draws a full-width padded box with a small circular progress indicator
 * centered in it. Each lambda is created once as a field and forwards to a private function. That
 * function checks the composer's changed flags and skips to the group end when nothing needs
 * recomposing; otherwise it emits its content between optional trace start and end calls. The item
 * lambda has the lazy-list item shape with a LazyItemScope first, but its body never reads that
 * scope.
 */
package newepisodes

import a3.MeasurePolicy
import c2.Alignment
import c2.ComposedModifierKt
import c2.Modifier
import sorting.ComposeUiNode
import f0.BoxKt
import f0.PaddingKt
import f0.SizeKt
import g1.IconKt
import g1.ProgressIndicatorKt
import h0.LazyItemScope
import h3.StringResources_androidKt
import app.icons.IconCatalog
import j1.ComposablesKt
import j1.Composer
import j1.ComposerKt
import j1.CompositionLocalMap
import j1.Updater
import app.resources.ResourceIds
import theme.AppPalette
import v1.ComposableLambdaKt
import y3.Dp

object NewEpisodesComposables {
    /**
     * Stored once so every composition reuses the same lambda instance; its integer key is the
     * same one ScreenContent passes to traceEventStart.
     */
    val screenLambdaValue: (Composer, Int) -> Any? = ComposableLambdaKt.composableLambdaInstance(
        900168550,
        false,
        { composer: Composer, i: Int ->
            ScreenContent(composer, i)
        }
    )

    /**
     * Takes the LazyItemScope only to fit the lazy-list item signature; EpisodeItem does not use
     * it.
     */
    val itemLambdaValue: (LazyItemScope, Composer, Int) -> Any? = ComposableLambdaKt.composableLambdaInstance(
        318860424,
        false,
        { lazyItemScope: LazyItemScope, composer: Composer, i: Int ->
            EpisodeItem(lazyItemScope, composer, i)
        }
    )

    private fun ScreenContent(composer: Composer, i: Int) {
        // The body runs only when the changed flags call for it; otherwise the else branch lets
        // the composer keep the previous output.
        if (composer.shouldExecute(i and 3 != 2, i and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(900168550, i, -1, "com.miritro.app.ui.screens.newepisodes.ComposableSingletons\$NewEpisodesScreenKt.lambda\$900168550.<anonymous> (NewEpisodesScreen.kt:127)")
            }
            // No modifier is passed, and the content description is read from a string resource
            // for the current composer.
            IconKt.Icon(
                IconCatalog.iconSlotLd(),
                StringResources_androidKt.stringResource(ResourceIds.iconDescription, composer, 0),
                null as Modifier?,
                AppPalette.contentColorValue(),
                composer,
                3072,
                4
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun EpisodeItem(lazyItemScope: LazyItemScope, composer: Composer, i: Int) {
        if (composer.shouldExecute(i and 17 != 16, i and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(318860424, i, -1, "com.miritro.app.ui.screens.newepisodes.ComposableSingletons\$NewEpisodesScreenKt.lambda\$318860424.<anonymous> (NewEpisodesScreen.kt:217)")
            }
            // Centered box node holding a small progress indicator
            val paddedModifier: Modifier = PaddingKt.padding(SizeKt.fillMaxWidth(Modifier.Companion, 1f), Dp(16f))
            // Box layout that places its child at the center of the padded, full-width area.
            val measurePolicy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
            // The key hash, resolved composition locals and materialized modifier are all read
            // before the node starts, then written into it by the updater below.
            val hashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
            val currentCompositionLocalMap: CompositionLocalMap = composer.currentCompositionLocalMap
            val materialize: Modifier = ComposedModifierKt.materialize(composer, paddedModifier)
            val constructor = ComposeUiNode.Constructor
            // A node can only be emitted when the composer has an applier, so invalidApplier is
            // called when there is none.
            if (composer.applier == null) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // When inserting, a new layout node is created; on recomposition the existing node is
            // reused and the updater sets below apply only changed values.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            updater.set(hashCode, ComposeUiNode.SetCompositeKeyHash)
            updater.d(ComposeUiNode.Companion.a())
            updater.set(materialize, ComposeUiNode.SetModifier)
            // The indicator is 26 dp with a 2 dp stroke, drawn inside the box that has 16 dp
            // padding on every side.
            ProgressIndicatorKt.CircularProgressIndicator(
                SizeKt.size(Modifier.Companion, Dp(26f)),
                AppPalette.surfaceColor(),
                Dp(2f),
                0L,
                0,
                0.0f,
                composer,
                438,
                56
            )
            // Closes the node opened by startReusableNode; the two calls must stay paired or the
            // composer's group structure goes out of step.
            composer.endNode()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
