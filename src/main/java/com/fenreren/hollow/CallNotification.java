/*
 * Builds the ongoing notification shown during a call from a CallLook. It sets the title, the call
 * category, a chronometer when the call has a start time, and three action buttons whose labels
 * follow the current mute and speaker state. Every button and the delete intent become broadcasts
 * to CallActionReceiver, told apart only by their action string. build has to be called again for
 * a new mute or speaker state to show.
 */
package com.fenreren.hollow;

import app.media.CallLook;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.SystemClock;

/**
 * Builds the ongoing call notification with its hang-up, mute and speaker actions.
 */
public final class CallNotification {
    public static final String CHANNEL = "calls";

    public static Notification build(Context context, CallLook call) {
        Notification.Builder builder;
        // On API 26 and up a notification needs a channel. Creating it with the same id again on
        // each build does not add a second channel, and its low importance keeps the call notice
        // from making sound.
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Calls", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            // Older versions use the channel-less constructor, which API 26 deprecates.
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.notification)
                .setContentTitle(call.title)
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setDeleteIntent(broadcast(context, "com.fenreren.hollow.call.DISMISSED"))
                .addAction(action(context, "Hang up", "com.fenreren.hollow.call.HANG_UP"))
                .addAction(action(context, call.muted ? "Unmute" : "Mute", "com.fenreren.hollow.call.MUTE"))
                .addAction(action(context, call.speaker ? "Speaker off" : "Speaker on", "com.fenreren.hollow.call.SPEAKER"));
        // Without a start time the notification shows no time at all.
        if (call.startTime != null) {
            // startTime is on the elapsedRealtime clock; the chronometer counts from wall-clock time.
            long startedAt = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - call.startTime);
            builder.setWhen(startedAt).setShowWhen(true).setUsesChronometer(true);
        }
        return builder.build();
    }

    /**
     * Each action reuses the notification's small icon, and its button fires the broadcast for its
     * action string.
     */
    private static Notification.Action action(Context context, String title, String action) {
        return new Notification.Action.Builder(
                Icon.createWithResource(context, R.drawable.notification), title, broadcast(context, action)).build();
    }

    /**
     * setClass makes the intent explicit to CallActionReceiver. Request code 0 is shared, but the
     * PendingIntents stay distinct because their actions differ. FLAG_UPDATE_CURRENT reuses an
     * existing matching PendingIntent, and FLAG_IMMUTABLE stops whoever fires it from altering the
     * intent.
     */
    private static PendingIntent broadcast(Context context, String action) {
        Intent intent = new Intent(action).setClass(context, CallActionReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
