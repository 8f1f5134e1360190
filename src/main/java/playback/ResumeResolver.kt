package playback

fun PlaybackPositionStore.resolvePosition(
    streamKey: String?,
    currentEpisode: PlayerEpisodeItem?,
    url: String,
): Long {
    val resolvedKey = PlaybackKeys.resolveKey(streamKey, currentEpisode, url)
    val saved = getPosition(resolvedKey)
    // Episodes never try the raw-key fallback. A saved zero for an episode is returned as is.
    if (saved > 0L || currentEpisode != null) {
        return saved
    }
    // Movies may have been stored under the raw stream key
    return streamKey?.takeIf { it.isNotBlank() }?.let { getPosition(it) } ?: 0L
}
