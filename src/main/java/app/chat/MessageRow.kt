/*
 * One chat message entry with ownership, display time, grouping edges and read flag.
 */
package app.chat

import com.miritro.app.models.ChatMessage

internal data class MessageRow(
    override val key: String,
    val message: ChatMessage,
    val mine: Boolean,
    val time: String?,
    val groupTop: Boolean,
    val groupBottom: Boolean,
    val read: Boolean
) : ChatRow
