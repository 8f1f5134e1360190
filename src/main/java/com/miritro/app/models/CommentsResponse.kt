/*
 * Response envelope whose success flag is read through FlexibleBooleanAdapter, while data and meta
 * may be null.
 */
package com.miritro.app.models

import com.miritro.app.core.json.FlexibleBooleanAdapter
import com.google.gson.annotations.JsonAdapter

data class CommentsResponse(
    @JsonAdapter(FlexibleBooleanAdapter::class) val success: Boolean?,
    val data: CommentsData?,
    val meta: Pagination? = null
)
