/*
 * Download storage contract: Continuation-based calls load by numeric id, save an ApiCacheEntity,
 * fetch, delete or remove by string key, and observeItem returns a Flow.
 */
package app.repository;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;

public interface DownloadRepository {
    Object loadItemById(long id, Continuation continuation);
    Object saveProfile(ApiCacheEntity entity, Continuation continuation);
    Object fetchPlaylist(String contentId, Continuation continuation);
    Object deleteSession(String contentId, Continuation continuation);
    Object removeEntry(String contentType, Continuation continuation);
    Flow observeItem(String contentType);
}
