// Stand-in for the Pangle ads SDK (com.pangle.global:ads-sdk, not served by Maven Central): the
// members the app calls. The SDK never finishes initialising here and no ad is ever filled.
package com.bytedance.sdk.openadsdk.api.init

object PAGSdk {
    interface PAGInitCallback {
        fun success()
        fun fail(code: Int, msg: String)
    }

    fun isInitSuccess(): Boolean = false

    fun getSDKVersion(): String = ""
}
