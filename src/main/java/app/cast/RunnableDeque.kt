package app.cast

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

class RunnableDeque : LinkedBlockingDeque<Runnable>() {
    fun taskCount(): Int = size

    /**
     * The default capacity is Int.MAX_VALUE, so offerFirst rarely returns false.
     */
    fun enqueueFirst(e: Runnable): Boolean = offerFirst(e)

    fun enqueueFirstTimed(e: Runnable, timeout: Long, unit: TimeUnit): Boolean = offerFirst(e)

    /**
     * Removes only the first element equal to runnable.
     */
    fun removeTask(runnable: Runnable): Boolean = remove(runnable)

    fun containsTask(runnable: Runnable): Boolean = contains(runnable)

    // Offers go to the head, so the most recently queued task is taken first.
    override fun offer(e: Runnable): Boolean = enqueueFirst(e)

    // The timeout is ignored; the task is inserted at the head right away.
    override fun offer(e: Runnable, timeout: Long, unit: TimeUnit): Boolean = enqueueFirstTimed(e, timeout, unit)
}
