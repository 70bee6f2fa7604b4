/*
 * Runs the foreground service that shows the call notification, and shares its state through
 * static fields that other classes read. onStartCommand registers the instance and promotes the
 * service to the foreground, trying sets of foreground types from widest to narrowest; if every
 * set is refused, or no call is active, tearDown stops the service. foregroundTypes is 0 while the
 * service is not in the foreground, holds the accepted type bits after promotion, or is -1 when
 * promotion succeeded with no type bits. onDestroy and tearDown clear the shared state only if
 * this object is still the registered instance.
 */
package com.fenreren.hollow;

import app.media.CallLook;
import app.media.HollowOsCall;

import permission.PermissionUtil;

import compat.ForegroundCompat;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the call notification lifetime.
 */
public final class HollowCallService extends Service {
    public static final int NOTIFICATION_ID = 1_213_156_419;
    public static HollowCallService instance = null;
    public static boolean pendingRestart;

    /**
     * Shown when the service goes foreground with no active call.
     */
    public static CallLook idleCall = new CallLook("Hollow", false, null, null, false);
    public static CallLook activeCall;
    /**
     * Volatile, so a write on the service's thread is visible to readers on other threads, such as
     * the check in updateNotification.
     */
    public static volatile int foregroundTypes;

    public static final void updateNotification(HollowCallService service, CallLook call) {
        // Skipped while the service is not in the foreground, so no notification is posted before
        // promotion or after tearDown.
        if (foregroundTypes == 0) return;
        try {
            NotificationManager nm = service.getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.notify(NOTIFICATION_ID, CallNotification.build(service, call));
            }
        } catch (Exception e) {
            Log.w("HollowOsCall", "call notification update failed: " + e);
        }
    }

    @Override
    public final int onStartCommand(Intent startIntent, int flags, int id) {
        instance = this;
        pendingRestart = false;
        // Passing false means that if every candidate is refused, the service tears itself down.
        promoteToForeground(false);
        // Promotion has already happened at this point, so a start with no active call briefly
        // posts the idle notification before stopping.
        if (activeCall == null) {
            tearDown();
        }
        // If the process is killed, the system does not recreate the service on its own.
        return START_NOT_STICKY;
    }

    public final void promoteToForeground(boolean allowRetry) {
        CallLook call = activeCall;
        if (call == null) {
            call = idleCall;
        }
        Notification notification = CallNotification.build(this, call);
        final int fgsMicrophone = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
        final int fgsPhoneCall = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL;

        List<Integer> candidates;

        // Widest to narrowest; the first type set the system accepts is kept.
        if (Build.VERSION.SDK_INT >= 29) {
            int withMic;
            if (Build.VERSION.SDK_INT >= 30) {
                withMic = fgsMicrophone;
            } else {
                withMic = 0;
            }

            // The microphone type is only asked for when RECORD_AUDIO is granted.
            if (Build.VERSION.SDK_INT >= 30) {
                int recordAudio = PermissionUtil.checkPermission(this, Manifest.permission.RECORD_AUDIO);
                // Any result other than PERMISSION_GRANTED drops the microphone bit.
                if (recordAudio != PackageManager.PERMISSION_GRANTED) {
                    withMic = 0;
                }
            }

            // On API 30 with RECORD_AUDIO this gives [PHONE_CALL|MICROPHONE, PHONE_CALL,
            // MICROPHONE]. Without it, withMic is 0 and is filtered out, leaving PHONE_CALL twice.
            Iterable micFlags = ArraysKt.asList(new Integer[]{withMic | fgsPhoneCall, fgsPhoneCall, withMic});
            ArrayList nonZero = new ArrayList();
            for (Object i : micFlags) {
                if (((Number) i).intValue() != 0) {
                    nonZero.add(i);
                }
            }
            candidates = CollectionsKt.toList(nonZero);
        } else {
            // Before API 29 there are no type bits, so the single 0 candidate takes the plain
            // startForeground path below.
            candidates = CollectionsKt.listOf(0);
        }

        // On API 29, withMic is 0, so the candidates are PHONE_CALL twice and a refused type gets
        // one more attempt.
        for (int types : candidates) {
            try {
                if (Build.VERSION.SDK_INT >= 34) {
                    ForegroundCompat.startForegroundApi34(this, notification, types);
                } else if (Build.VERSION.SDK_INT >= 29) {
                    ForegroundCompat.startForegroundApi29(this, notification, types);
                } else {
                    startForeground(NOTIFICATION_ID, notification);
                }

                // -1 marks foreground with no type bits (the pre-29 path), because 0 means "not
                // foreground" to updateNotification and to the dismiss handler.
                foregroundTypes = types != 0 ? types : -1;
                Log.i("HollowOsCall", "call service foreground types=" + types);
                return;
            } catch (Exception e) {
                Log.w("HollowOsCall", "startForeground types=" + types + " refused: " + e);
            }
        }
        // With allowRetry true, a total refusal leaves the service running but not in the
        // foreground, with foregroundTypes unchanged.
        if (!allowRetry) {
            tearDown();
        }
    }

    public final void tearDown() {
        // A stale instance must not clear the state of a newer instance that replaced it.
        if (instance == this) {
            instance = null;
            foregroundTypes = 0;
        }
        // STOP_FOREGROUND_REMOVE also removes the call notification.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public final IBinder onBind(Intent bindIntent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public final void onDestroy() {
        if (instance == this) {
            instance = null;
            foregroundTypes = 0;
        }
        super.onDestroy();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Asks HollowOsCall to end the active call, passing "task removed" as the reason.
        HollowOsCall.endActiveCall("task removed");
        super.onTaskRemoved(rootIntent);
    }
}
