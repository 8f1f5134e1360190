package ads

/**
 * Guarda o id atual e seu nível,
 * com os ids recentes num conjunto LRU limitado.
 */
class IdLruTracker(private val capacity: Int = 1000) {
    private var lastId: Long? = null
    private var maxLevel = -1
    private val recentIds = LinkedHashSet<Long>() // LRU; last = most-recent

    fun track(id: Long, level: Int): Transition {
        val last = lastId
        if (last == null) {
            setInitial(id, level)
            return Transition.Start
        }
        // Repeating the current id only updates its level, keeping its recency position unchanged.
        if (id == last) {
            maxLevel = level
            return Transition.Stopped
        }
        val isNewId = id !in recentIds
        // Compares against the level last stored, even if it was lowered.
        val isForward = level > maxLevel
        lastId = id
        maxLevel = level
        markRecent(id)
        return Transition.Moved(isNewId, isForward)
    }

    /** Define o estado sem transição. */
    fun setInitial(id: Long, level: Int) {
        lastId = id
        maxLevel = level
        markRecent(id)
    }

    private fun markRecent(id: Long) {
        // Removing and re-adding moves the id to the tail; eviction drops from the head.
        recentIds.remove(id)
        recentIds.add(id)
        while (recentIds.size > capacity) {
            val it = recentIds.iterator()
            it.next()
            it.remove()
        }
    }
}
