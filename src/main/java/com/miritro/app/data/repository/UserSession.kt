/*
 * Holds the signed-in user's identity, plan flags and auth token as one immutable value.
 */
package com.miritro.app.data.repository

data class UserSession(
    val id: String,
    val email: String,
    val name: String,
    val isPremium: Boolean,
    val premiumPlan: String,
    val isAdmin: Boolean,
    val token: String
)
