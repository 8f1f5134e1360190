// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, not served by Maven Central): the members
// the app calls. Nothing is fetched; every load answers "no fill".
package com.applovin.mediation

interface MaxAd {
    val networkName: String
}

class MaxError(val code: Int, val message: String) {
    companion object {
        internal const val NO_FILL = 204
    }
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}
