/*
 * Reaction callback bound to one row; sends the chosen emoji to toggleReaction.
 */
package app.chat

internal class ReactionAction(
    private val viewModel: ChatViewModel,
    private val row: MessageRow
) : Function1<String, Unit> {
    override fun invoke(emoji: String) {
        viewModel.toggleReaction(row.message, emoji)
    }
}
