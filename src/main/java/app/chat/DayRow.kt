/*
 * A date separator entry in the chat list, with its label.
 */
package app.chat

internal data class DayRow(
    override val key: String,
    val label: String
) : ChatRow
