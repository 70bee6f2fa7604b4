/*
 * Keeps one lazily built channel object for device-linking notifications and makes builders that
 * post to it by id. Nothing here registers the channel with the NotificationManager.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The device-linking notification channel and its builders (API 26 and up).
 */
public final class NotificationHelper {
    public static final String LINK_CHANNEL = "link";
    public static NotificationChannel channel;

    /**
     * Builds the channel only on the first call, so later calls keep the same object; linkChannel
     * returns null until this has run.
     */
    public static void prepareChannel() {
        if (channel == null) {
            channel = new NotificationChannel(LINK_CHANNEL, "Device linking", NotificationManager.IMPORTANCE_LOW);
        }
    }

    public static NotificationChannel linkChannel() {
        return channel;
    }

    public static Notification.Builder builder(Context context) {
        return new Notification.Builder(context, LINK_CHANNEL);
    }
}
