/*
 * Puts a service in the foreground as a short service under a fixed notification id.
 */
package app.media;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Foreground starts of the link keep-alive service.
 */
public final class CaptureBuilders {
    /**
     * Every start uses this one id, so a repeated start replaces the same notification.
     */
    public static final int LINK_NOTIFICATION_ID = 1_213_156_420;

    /** API 34 and up: a short service, which the system stops through onTimeout. */
    public static void startLinkKeepAliveForeground(Service service, Notification notification) {
        service.startForeground(LINK_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
    }
}
