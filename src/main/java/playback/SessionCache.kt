/*
 * Stores player sessions under random UUID ids so screens can exchange a short id; both methods
 * synchronize on the object around one shared access-ordered map.
 */
package playback

import java.util.LinkedHashMap
import java.util.UUID

/**
 * Cache LRU para sessões de player.
 */
object SessionCache {
    private const val MAX_SIZE = 8

    private class SessionLruMap : LinkedHashMap<String, PlayerSession>(
        MAX_SIZE,
        0.75f,
        true
    ) {
        /**
         * Runs after each put: a seventh entry evicts the least recently used one, so the map
         * keeps six.
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, PlayerSession>?): Boolean =
            size > MAX_SIZE - 2
    }

    private val sessions = SessionLruMap()

    @Synchronized
    fun saveSession(session: PlayerSession): String {
        val id = UUID.randomUUID().toString()
        sessions[id] = session
        return id
    }

    @Synchronized
    fun getSession(id: String): PlayerSession? = sessions[id]
}
