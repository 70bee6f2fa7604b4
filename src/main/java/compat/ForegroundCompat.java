/*
 * Puts a service in the foreground under the call notification's id with the given
 * foreground-service types. Both entries make the same three-argument startForeground call, which
 * needs API 29, and reusing NOTIFICATION_ID replaces that notification instead of adding one.
 */
package compat;

import com.fenreren.hollow.HollowCallService;

import android.app.Notification;
import android.app.Service;

/**
 * Typed foreground starts of the call service, one entry per API level that has them.
 */
public final class ForegroundCompat {
    public static void startForegroundApi34(Service service, Notification notification, int types) {
        service.startForeground(HollowCallService.NOTIFICATION_ID, notification, types);
    }

    public static void startForegroundApi29(Service service, Notification notification, int types) {
        service.startForeground(HollowCallService.NOTIFICATION_ID, notification, types);
    }
}
