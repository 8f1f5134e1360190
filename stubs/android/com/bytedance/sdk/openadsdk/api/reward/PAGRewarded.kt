// Stand-in for Pangle's rewarded types (see api/init/PAGSdk.kt).
package com.bytedance.sdk.openadsdk.api.reward

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel

class PAGRewardedRequest

class PAGRewardItem(val rewardAmount: Int, val rewardName: String)

abstract class PAGRewardedAdInteractionCallback {
    open fun onAdShowed() {}
    open fun onAdClicked() {}
    open fun onAdDismissed() {}
    open fun onAdShowFailed(error: PAGErrorModel) {}
    open fun onUserEarnedReward(item: PAGRewardItem) {}
}

interface PAGRewardedAdLoadListener {
    fun onAdLoaded(ad: PAGRewardedAd)
    fun onError(code: Int, message: String)
}

abstract class PAGRewardedAd {
    abstract fun setAdInteractionCallback(callback: PAGRewardedAdInteractionCallback)
    abstract fun show(activity: Activity)

    /**
     * Answers before loadAd returns, on the calling thread; the real SDK calls back after a
     * network request.
     */
    companion object {
        // Nothing is fetched: every load answers no fill.
        fun loadAd(unitId: String, request: PAGRewardedRequest, listener: PAGRewardedAdLoadListener) = listener.onError(20001, "no fill")
    }
}
