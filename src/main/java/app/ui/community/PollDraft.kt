package app.ui.community

/**
 * Rascunho de enquete para criação de post. Opções em branco são descartadas
 * por [nonBlankOptions].
 */
data class PollDraft(
    val question: String = "",
    val options: List<String> = listOf("", "")
) {

    /**
     * The question is trimmed before its 3 to 180 length check, so "  Hi  " counts as 2 characters
     * and fails.
     */
    val isValid: Boolean
        get() {
            val q = question.trim()
            return q.length in 3..180 && nonBlankOptions().size >= 2
        }

    /**
     * Options are trimmed, and blank ones are dropped with order kept, so ["A", " ", "B "] gives
     * ["A", "B"].
     */
    fun nonBlankOptions(): List<String> = options.map { it.trim() }.filter { it.isNotBlank() }

    /** O usuário abriu o editor mas deixou tudo em branco. */
    val isBlank: Boolean
        get() = question.isBlank() && options.all { it.isBlank() }
}
