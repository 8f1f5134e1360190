/*
 * Wraps one message under the JSON key message, which may be null.
 */
package com.miritro.app.models

data class ChatMessageData(
    val message: ChatMessage?
)
