// Stand-in for OneSignal's notification-click types (see com/onesignal/OneSignal.kt).
package com.onesignal.notifications

import org.json.JSONObject

interface INotificationClickListener {
    fun onClick(event: INotificationClickEvent)
}

interface INotificationClickEvent {
    val notification: INotification
}

interface INotification {
    val additionalData: JSONObject?
}
