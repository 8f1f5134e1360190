/*
 * Shows a 50 dp full-width ad banner unless the premium state grants access or the active profile
 * is a kids profile. A DisposableEffect keyed on placementId asks AdManager for the view and
 * stores it in remembered state. AdBannerDisposable later releases that view and sets the flag
 * that stops a late callback from storing it. Once a view arrives, a FrameLayout inside
 * AndroidView hosts it and takes it over from any previous parent.
 */
package app.ui.components

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ads.AdManager
import ads.state.PremiumAccessManager
import kotlin.jvm.internal.Ref
import sync.SyncPolicy

@Composable
fun AdBanner(
    placementId: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val adState by PremiumAccessManager.stateFlow.collectAsState()
    val profile by SyncPolicy.profileFlow().collectAsState()

    // Returning early also drops the DisposableEffect, so a banner already shown is disposed once
    // access is granted or a kids profile becomes active.
    if (adState.hasAccess || profile?.isKids == true) return

    // Keyed on placementId so a new placement starts with no view instead of showing the old
    // banner.
    val bannerView = remember(placementId) { mutableStateOf<View?>(null) }

    DisposableEffect(placementId) {
        // The callback and AdBannerDisposable share this one mutable flag without going through
        // Compose state.
        val disposedFlag = Ref.BooleanRef()

        // A banner that arrives after disposal is detached and handed back to AdManager instead of shown.
        AdManager.loadBannerView(context, placementId) { view ->
            if (disposedFlag.element) {
                view?.let {
                    (it.parent as? ViewGroup)?.removeView(it)
                    AdManager.bindAdView(it)
                }
            } else {
                bannerView.value = view
            }
        }

        AdBannerDisposable(disposedFlag, bannerView)
    }

    // Nothing is drawn until the load callback sets a view, and a null view from the callback
    // keeps the banner hidden.
    val resolvedView = bannerView.value ?: return

    AndroidView(
        factory = { ctx -> createHostLayout(ctx) },
        modifier = modifier.fillMaxWidth().height(50.dp),
        update = { attachBannerToHost(resolvedView, it) }
    )
}

private fun createHostLayout(ctx: Context) = FrameLayout(ctx).apply {
    layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
}

private fun attachBannerToHost(bannerView: View, host: FrameLayout) {
    // A View can have only one parent, so a new or moved view clears the host and is detached
    // first; repeated update calls with the same view do nothing.
    if (bannerView.parent != host) {
        host.removeAllViews()
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        host.addView(
            bannerView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        )
    }
}
