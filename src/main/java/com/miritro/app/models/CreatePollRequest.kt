/*
 * Request body for creating a poll: a question and its option texts, in order.
 */
package com.miritro.app.models

data class CreatePollRequest(
    val question: String,
    val options: List<String>
)
