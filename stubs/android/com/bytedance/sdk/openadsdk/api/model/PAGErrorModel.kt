// Stand-in for Pangle's show-error model (see api/init/PAGSdk.kt).
package com.bytedance.sdk.openadsdk.api.model

class PAGErrorModel(val errorCode: Int, val errorMessage: String)
