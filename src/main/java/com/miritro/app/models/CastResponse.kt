/*
 * Wraps the cast list, which stays empty unless one is supplied.
 */
package com.miritro.app.models

data class CastResponse(
    val cast: List<CastMember> = emptyList()
)
