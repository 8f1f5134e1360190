/*
 * Gson-mapped result of an affiliate code check; every field has a default, so a missing key reads
 * as false or null.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class AffiliateValidationResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("valid") val valid: Boolean = false,
    @SerializedName("code") val code: String? = null,
    @SerializedName("name") val name: String? = null
)
