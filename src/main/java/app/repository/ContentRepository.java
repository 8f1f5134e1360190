/*
 * Exposes a paged Flow of comments, plus Continuation-based calls that clear the cache, save an
 * EpisodeWatchEntity, sync everything and fetch subtitles.
 */
package app.repository;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;

public interface ContentRepository {
    Flow observeComments(String contentType, String commentId, int page);
    Object clearCache(Continuation continuation);
    Object saveSettings(EpisodeWatchEntity entity, Continuation continuation);
    Object syncAll(Continuation continuation);
    Object fetchSubtitles(String contentId, Continuation continuation);
}
