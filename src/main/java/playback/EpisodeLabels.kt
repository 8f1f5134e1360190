package playback

/** Rótulo do episódio atual com temporada e tipo de áudio. */
fun PlayerEpisodeItem.formatLabel(): String {
    // The type is trimmed and lowercased, so " Dub " matches; a null or unknown type adds no
    // suffix.
    val audiolabel = when (audioType?.trim()?.lowercase()) {
        "dublado", "dub" -> " · Dublado"
        "legendado", "leg", "sub" -> " · Legendado"
        else -> ""
    }
    return "Você está assistindo ${this.episodeNumber}º Episódio da ${this.seasonNumber}ª Temporada$audiolabel"
}
