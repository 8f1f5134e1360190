/*
 * Wraps the Android NotificationChannel constructor in a static factory that passes id, name and
 * importance straight through.
 */
package app.cast;

import android.app.NotificationChannel;

public abstract class NotificationChannels {

    public static NotificationChannel createChannel(final String channelId, final CharSequence name, final int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
