/*
 * Immutable viewer profile record with value equality; isNotMain is recomputed from isMain on each
 * read.
 */
package com.miritro.app.domain.profiles

data class ViewerProfile(
    val id: Long,
    val name: String,
    val avatarKey: String?,
    val isMain: Boolean,
    val isKids: Boolean,
    val hasPin: Boolean,
) {
    val isNotMain: Boolean get() = !isMain
}
