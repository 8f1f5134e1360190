// Stand-in for the OneSignal push SDK (com.onesignal:OneSignal, not served by Maven Central):
// the members the app calls, kept on this device only. Nothing is sent anywhere and no
// notification ever arrives.
package com.onesignal

import android.content.Context
import com.onesignal.notifications.INotificationClickListener

object OneSignal {
    @Volatile var appId: String? = null
        private set
    @Volatile var externalId: String? = null
        private set

    fun initWithContext(context: Context, appId: String) {
        this.appId = appId
    }

    fun login(externalId: String) {
        this.externalId = externalId
    }

    fun logout() {
        externalId = null
        User.tags.clear()
    }

    object Notifications {
        internal val clickListeners = mutableListOf<INotificationClickListener>()

        fun addClickListener(listener: INotificationClickListener) {
            clickListeners += listener
        }

        /** No system permission can be granted here. */
        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean = false
    }

    object User {
        val tags: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

        fun addTag(key: String, value: String) {
            tags[key] = value
        }

        val pushSubscription = PushSubscription()
    }

    class PushSubscription {
        @Volatile var optedIn: Boolean = false
            private set

        /**
         * Only sets the flag; the real optIn also prompts for notification permission when it is
         * missing.
         */
        fun optIn() { optedIn = true }
        fun optOut() { optedIn = false }
    }

    object InAppMessages {
        @Volatile var paused: Boolean = false
    }
}
