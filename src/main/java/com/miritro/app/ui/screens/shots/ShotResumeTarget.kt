package com.miritro.app.ui.screens.shots

/** Episódio/índice sugerido para retomar ou recomeçar a série no Shots. */
data class ShotResumeTarget(
    val index: Int,
    val kind: ResumeKind
) {
    /**
     * A target carries exactly one of these three kinds.
     */
    enum class ResumeKind { Start, Continue, Rewatch }
}
