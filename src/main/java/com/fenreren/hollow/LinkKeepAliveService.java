/*
 * Runs a foreground service with an ongoing notification while a device is being linked, but only
 * on API 34 and later; on older versions each start stops the service at once. Tapping the
 * notification opens the app's launch activity. If starting in the foreground throws, or either
 * timeout callback fires, the service stops.
 */
package com.fenreren.hollow;

import notifications.NotificationHelper;

import app.media.CaptureBuilders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the app running in the foreground while a device is being linked.
 */
public final class LinkKeepAliveService extends Service {
    public static long timestamp;
    public static int serviceFlags;

    @Override
    public final IBinder onBind(Intent bindIntent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent startIntent, int flags, int id) {
        // Below API 34 no notification is built, and the service stops right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            NotificationHelper.prepareChannel();
            manager.createNotificationChannel(NotificationHelper.linkChannel());
            // The PendingIntent is marked immutable because API 31 and later require a mutability
            // flag; FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
            PendingIntent openApp = PendingIntent.getActivity(
                    this,
                    0,
                    this.getPackageManager().getLaunchIntentForPackage(this.getPackageName()),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = NotificationHelper.builder(this)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Linking a device")
                    .setContentText("Hollow stays connected while you enter the code on your other device.")
                    .setContentIntent(openApp)
                    .setOngoing(true)
                    .build();

            // If the foreground start throws, the service stops instead of running without a
            // notification.
            try {
                CaptureBuilders.startLinkKeepAliveForeground(this, notification);
            } catch (Exception e) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * The system calls onTimeout when a foreground service exceeds its allowed time, so both
     * overloads end the keep-alive by stopping the service.
     */
    @Override
    public final void onTimeout(int startId, int fgsType) {
        stopSelf();
    }

    @Override
    public final void onTimeout(int startId) {
        stopSelf();
    }
}
