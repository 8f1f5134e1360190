// Stand-in for Pangle's banner types (see api/init/PAGSdk.kt).
package com.bytedance.sdk.openadsdk.api.banner

import android.view.View

class PAGBannerSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER_W_320_H_50 = PAGBannerSize(320, 50)
    }
}

class PAGBannerRequest(val size: PAGBannerSize)

interface PAGBannerAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
}

interface PAGBannerAdLoadListener {
    fun onAdLoaded(ad: PAGBannerAd)
    fun onError(code: Int, message: String)
}

abstract class PAGBannerAd {
    abstract fun setAdInteractionListener(listener: PAGBannerAdInteractionListener)
    abstract fun getBannerView(): View

    companion object {
        // Nothing is fetched: every load answers no fill.
        fun loadAd(unitId: String, request: PAGBannerRequest, listener: PAGBannerAdLoadListener) = listener.onError(20001, "no fill")
    }
}
