/*
 * Holds one session entry as parsed by Gson; every field may be null, and is_current is read
 * through FlexibleBooleanAdapter rather than the default handling.
 */
package com.miritro.app.ui.screens.devices

import com.miritro.app.core.json.FlexibleBooleanAdapter
import com.google.gson.annotations.JsonAdapter

data class DeviceSession(
    val device_id: String?,
    val device_type: String?,
    val device_name: String?,
    val ip_address: String?,
    val last_active: String?,
    val created_at: String?,
    @JsonAdapter(FlexibleBooleanAdapter::class)
    val is_current: Boolean?
)
