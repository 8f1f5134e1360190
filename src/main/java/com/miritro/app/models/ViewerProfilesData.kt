/*
 * Lists profiles alongside a nullable active_profile_id and a limit with Kotlin default 5.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class ViewerProfilesData(
    val profiles: List<ViewerProfileDto> = emptyList(),
    @SerializedName("active_profile_id") val activeProfileId: Long? = null,
    val limit: Int = 5
)
