/*
 * Wraps a list of conversations under the key conversations; the list may be null.
 */
package com.miritro.app.models

data class ChatConversationsData(
    val conversations: List<ChatConversation>?
)
