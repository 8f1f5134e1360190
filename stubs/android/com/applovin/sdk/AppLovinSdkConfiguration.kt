// Stand-in for AppLovin's SDK configuration type (see com/applovin/mediation/Max.kt).
package com.applovin.sdk

/**
 * Empty here, unlike the SDK's interface, which has getters.
 */
interface AppLovinSdkConfiguration
