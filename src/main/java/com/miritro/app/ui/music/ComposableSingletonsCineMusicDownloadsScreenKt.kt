/*
 * Holds composable lambdas as object fields, so each one is created once and reused instead of
 * being rebuilt on every call. Each field only forwards to a single composable. Its receiver type
 * limits where it can be invoked: RowScope for row content, LazyItemScope for list items, or no
 * receiver anywhere.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$CineMusicDownloadsScreenKt` {

    internal val lambda_1: @Composable RowScope.() -> Unit = { CineMusicDownloadsScreenLambda1() }

    internal val lambda_2: @Composable RowScope.() -> Unit = { CineMusicDownloadsScreenLambda2() }

    internal val lambda_3: @Composable () -> Unit = { CineMusicDownloadsScreenLambda3() }

    internal val lambda_4: @Composable () -> Unit = { CineMusicDownloadsScreenLambda4() }

    internal val lambda_5: @Composable LazyItemScope.() -> Unit = { CineMusicDownloadsScreenLambda5() }

    internal val lambda_6: @Composable RowScope.() -> Unit = { CineMusicDownloadsScreenLambda6() }

    internal val lambda_7: @Composable RowScope.() -> Unit = { MusicDownloadsCancelLabel() }

    internal val lambda_8: @Composable () -> Unit = { ClearDownloadsDialogTitle() }
}
