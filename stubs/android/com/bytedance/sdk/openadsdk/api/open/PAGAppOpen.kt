// Stand-in for Pangle's app-open types (see api/init/PAGSdk.kt).
package com.bytedance.sdk.openadsdk.api.open

import android.app.Activity

class PAGAppOpenRequest

interface PAGAppOpenAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
}

interface PAGAppOpenAdLoadListener {
    fun onAdLoaded(ad: PAGAppOpenAd)
    fun onError(code: Int, message: String)
}

abstract class PAGAppOpenAd {
    abstract fun setAdInteractionListener(listener: PAGAppOpenAdInteractionListener)
    abstract fun show(activity: Activity)

    /**
     * The listener is called before loadAd returns; the real SDK answers after fetching over the
     * network.
     */
    companion object {
        // Nothing is fetched: every load answers no fill.
        fun loadAd(unitId: String, request: PAGAppOpenRequest, listener: PAGAppOpenAdLoadListener) = listener.onError(20001, "no fill")
    }
}
