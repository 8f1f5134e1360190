/*
 * Authentication contract: two methods return Flow streams for the session and paged episodes, and
 * the others take a Continuation and return Object, the Java-side form of Kotlin suspending
 * functions.
 */
package app.repository;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;

public interface AuthRepository {
    Flow observeSession();
    Flow observeEpisodes(int page);
    Object register(String email, String password, Continuation continuation);
    Object refreshToken(Continuation continuation);
    Object login(String email, Continuation continuation);
    Object changePassword(String oldPassword, Continuation continuation);
    Object logout(Continuation continuation);
    Object updateProfile(ContinueWatchingEntity entity, Continuation continuation);
}
