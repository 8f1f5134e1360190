package app.ui.community

import app.keyboard.KeyboardMediaAttachment
import app.keyboard.TextLimiter
import com.miritro.app.models.SearchResult

/**
 * Rascunho do post enquanto o usuário edita no compositor.
 * Contém o texto simples, marcação de spoiler, filme/série anexado, mídia opcional e enquete.
 */
data class PostDraft(
    val text: String = "",
    val isSpoiler: Boolean = false,
    val content: SearchResult? = null,
    val media: KeyboardMediaAttachment? = null,
    val poll: PollDraft? = null
) {

    /** Enquete ativa apenas se tiver pergunta ou alguma opção preenchida. */
    val activePoll: PollDraft? get() = poll?.takeIf { !it.isBlank }

    /** Com enquete ativa vale a validade da enquete; caso contrário, a do texto. */
    val isValid: Boolean
        get() {
            // A poll left entirely blank is ignored, so the text rules apply instead.
            val poll = activePoll
            if (poll != null) return poll.isValid
            return TextLimiter.remainingChars(text) <= 0
        }

    /**
     * A blank poll does not count as content.
     */
    val isEmpty: Boolean get() = text.isBlank() && content == null && media == null && activePoll == null

    fun getValidationError(): String? {
        // Uses the same poll-first precedence as isValid, so the message matches the validity
        // check.
        val poll = activePoll
        if (poll != null) {
            return if (poll.isValid) null
            else "Complete a enquete: pergunta e ao menos 2 opções."
        }
        val remaining = TextLimiter.remainingChars(text)
        return if (remaining > 0) "Faltam $remaining caracteres (mínimo 50)" else null
    }
}
