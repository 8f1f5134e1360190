/*
 * Holds a music category's key, label, count and icon, with defaults.
 */
package com.miritro.app.data.model

data class MusicCategoryItem(
    val key: String,
    val label: String,
    val count: Int = 100,
    val icon: String = "🎵",
)
