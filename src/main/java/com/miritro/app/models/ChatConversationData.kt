/*
 * Wraps one conversation under the JSON key conversation, which may be null.
 */
package com.miritro.app.models

data class ChatConversationData(
    val conversation: ChatConversation?
)
