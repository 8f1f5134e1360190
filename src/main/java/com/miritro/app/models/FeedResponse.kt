/*
 * Generic response envelope whose success flag is decoded by FlexibleBooleanAdapter, with optional
 * data, message and pagination meta.
 */
package com.miritro.app.models

import com.miritro.app.core.json.FlexibleBooleanAdapter
import com.google.gson.annotations.JsonAdapter

data class FeedResponse<T>(
    @JsonAdapter(FlexibleBooleanAdapter::class)
    val success: Boolean? = null,
    val data: T?,
    val message: String?,
    val meta: Pagination? = null
)
