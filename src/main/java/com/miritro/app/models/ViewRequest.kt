package com.miritro.app.models

/** Body of POST view registration. */
data class ViewRequest(
    val type: String,
    val id: String,
)
