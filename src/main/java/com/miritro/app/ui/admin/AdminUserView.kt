package com.miritro.app.ui.admin

/** One registered user as GET /api/admin/users lists it. */
data class AdminUserView(
    val id: String,
    val email: String,
    val name: String,
    val isAdmin: Boolean,
    val isPremium: Boolean,
    val status: String
)
