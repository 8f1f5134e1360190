/*
 * Live TV category with an emoji icon and a count defaulting to zero.
 */
package com.miritro.app.data.model

data class LiveTvCategory(
    val id: String,
    val name: String,
    val iconEmoji: String,
    val count: Int = 0
)
