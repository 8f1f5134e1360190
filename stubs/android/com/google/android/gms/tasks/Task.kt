// Stand-in for Google Play services' Task (play-services-tasks, not served by Maven Central):
// a finished task, successful or failed, that calls its listeners at once.
package com.google.android.gms.tasks

/**
 * Listeners run immediately here; real tasks post them to the main thread.
 */
class Task<T> private constructor(private val result: T?, private val error: Exception?) {
    fun isSuccessful(): Boolean = error == null

    fun addOnSuccessListener(listener: (T?) -> Unit): Task<T> {
        if (error == null) listener(result)
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        error?.let(listener)
        return this
    }

    companion object {
        fun <T> forResult(result: T?): Task<T> = Task(result, null)
        fun <T> forException(error: Exception): Task<T> = Task(null, error)
    }
}
