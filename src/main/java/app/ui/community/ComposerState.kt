/*
 * Holds a post composer's draft, loading flag, submitting flag and error message as Compose
 * observable state, so composables that read the getters recompose when these values change. Edits
 * go through update, which replaces the whole immutable PostDraft and clears any error, and reset
 * does the same with an empty draft. The companion Saver flattens the draft and the loading flag
 * into a positional list for saved-instance state. Submitting and error are not saved, so a
 * restored composer starts with neither.
 */
package app.ui.community

import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.listSaver
import app.keyboard.KeyboardMediaAttachment
import com.miritro.app.models.SearchResult
import com.google.gson.Gson

/**
 * Estado focado para gerenciar o rascunho da postagem e o estado de carregamento.
 */
class ComposerState(initialDraft: PostDraft = PostDraft(), isInitiallyLoading: Boolean = false) {
    private val draft = mutableStateOf(initialDraft)
    private val loading = mutableStateOf(isInitiallyLoading)
    private val submitting = mutableStateOf(false)
    private val errorMessage = mutableStateOf<String?>(null)

    val draftValue: PostDraft get() = draft.value
    val isLoading: Boolean get() = loading.value
    val isSubmitting: Boolean get() = submitting.value
    val error: String? get() = errorMessage.value

    /**
     * Replaces the draft with the transform's result for the current one, so any edit also
     * dismisses the error being shown.
     */
    fun update(transform: (PostDraft) -> PostDraft) {
        draft.value = transform(draft.value)
        errorMessage.value = null
    }

    fun reset() {
        draft.value = PostDraft()
        errorMessage.value = null
    }

    fun startLoading() { loading.value = true }
    fun stopLoading() { loading.value = false }

    fun setLoading(value: Boolean) { loading.value = value }
    fun setSubmitting(value: Boolean) { submitting.value = value }
    fun setError(message: String?) { errorMessage.value = message }

    /**
     * Save and restore share list positions: 0 loading, 1 text, 2 spoiler, 3 content JSON, 4 to 6
     * media uri, type and label, 7 poll question, 8 options. Changing one side requires changing
     * the other.
     */
    companion object {
        private val gson = Gson()

        /** Salva rascunho e estado de loading (o conteúdo do SearchResult vira JSON via Gson). */
        val Saver = listSaver<ComposerState, Any?>(
            save = { state ->
                val d = state.draftValue
                listOf(
                    state.isLoading,
                    d.text,
                    d.isSpoiler,
                    d.content?.let { gson.toJson(it) },
                    d.media?.uri,
                    d.media?.mimeType,
                    d.media?.label,
                    d.poll?.question,
                    d.poll?.options?.let { ArrayList(it) }
                )
            },
            restore = { saved ->
                ComposerState(
                    initialDraft = PostDraft(
                        text = saved[1] as String,
                        isSpoiler = saved[2] as Boolean,
                        content = (saved[3] as String?)?.let {
                            // Unparseable JSON gives a null content instead of making the restore
                            // fail.
                            runCatching { gson.fromJson(it, SearchResult::class.java) }.getOrNull()
                        },
                        media = (saved[4] as Uri?)?.let {
                            KeyboardMediaAttachment(
                                uri = it,
                                mimeType = saved[5] as String?,
                                label = saved[6] as String?
                            )
                        },
                        poll = (saved[7] as String?)?.let { question ->
                            val opts = (saved[8] as? List<*>)?.map { it.toString() } ?: listOf("", "")
                            // A missing options list falls back to two blank options, the same as
                            // PollDraft's default.
                            PollDraft(question = question, options = opts)
                        }
                    ),
                    isInitiallyLoading = saved[0] as Boolean
                )
            }
        )
    }
}
