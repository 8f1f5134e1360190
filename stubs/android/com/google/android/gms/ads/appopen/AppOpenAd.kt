// Stand-in for Google Mobile Ads' app-open ad (see com/google/android/gms/ads/Ads.kt): no fill.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class AppOpenAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    fun show(activity: Activity) {}

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        /**
         * Fails before load returns; the real load answers asynchronously on the main thread.
         */
        fun load(context: Context, unitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            callback.onAdFailedToLoad(LoadAdError(3, "No fill."))
        }
    }
}
