/*
 * Page of TorsaTo series; unlike ShotsFeedData, its next_cursor is a String.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class TorsaToCatalogData(
    val series: List<TorsaTo> = emptyList(),
    @SerializedName("next_cursor")
    val nextCursor: String? = null
)
