/*
 * Request body carrying an optional PIN, which defaults to null when omitted.
 */
package com.miritro.app.models

data class EnterViewerProfileRequest(val pin: String? = null)
