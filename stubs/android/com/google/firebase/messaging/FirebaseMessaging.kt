// Stand-in for Firebase Cloud Messaging (firebase-messaging, not served by Maven Central): topic
// subscriptions kept on this device; no message ever arrives.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task

class FirebaseMessaging private constructor() {
    val topics: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /**
     * Completes at once; the real task waits for the server's reply.
     */
    fun subscribeToTopic(topic: String): Task<Void> {
        topics += topic
        return Task.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        topics -= topic
        return Task.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()
        fun getInstance(): FirebaseMessaging = instance
    }
}
