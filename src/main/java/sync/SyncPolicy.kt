/*
 * Keeps the viewer profile in a process-wide StateFlow: start copies it from SessionManager, reset
 * clears it, and isExempt reads it.
 */
package sync

import app.auth2.SessionManager
import com.miritro.app.domain.profiles.ViewerProfile
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The active viewer profile, restored from the session at start and dropped on logout. A kids
 * profile is exempt from the paywall and its ads.
 */
object SyncPolicy {
    private val viewerProfile = MutableStateFlow<ViewerProfile?>(null)

    fun start() {
        viewerProfile.value = SessionManager.getViewerProfile()
    }

    fun reset() {
        viewerProfile.value = null
    }

    /**
     * False before start, after reset and whenever the session has no profile, because null fails
     * the == true test.
     */
    fun isExempt(): Boolean = viewerProfile.value?.isKids == true
}
