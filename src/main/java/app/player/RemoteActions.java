/*
 * Static helper that builds a platform RemoteAction from an icon, title, content description and
 * the PendingIntent fired when it is chosen.
 */
package app.player;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.graphics.drawable.Icon;

public abstract class RemoteActions {

    public static RemoteAction createRemoteAction(
            Icon icon,
            CharSequence title,
            CharSequence contentDescription,
            PendingIntent intent) {
        return new RemoteAction(icon, title, contentDescription, intent);
    }
}
