/*
 * Ends an ad banner's Compose effect: it raises the disposed flag shared with the load callback,
 * then detaches the view and passes it to AdManager.
 */
package app.ui.components

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import ads.AdManager
import kotlin.jvm.internal.Ref

internal class AdBannerDisposable(
    private val disposed: Ref.BooleanRef,
    private val bannerView: MutableState<View?>
) : DisposableEffectResult {
    override fun dispose() {
        disposed.element = true
        bannerView.value?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            AdManager.bindAdView(view)
        }
        // A null value makes AdBanner return before AndroidView on any later read of this state.
        bannerView.value = null
    }
}
