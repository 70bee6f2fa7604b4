/*
 * Checks the call foreground service. A started OS call starts it, and it goes foreground as a
 * phone call, adding the microphone type when RECORD_AUDIO is granted. It posts an ongoing
 * notification with hang-up, mute and speaker actions. A mute change reposts that notification
 * without resetting its start time. Removing the task clears the call and stops the service, and a
 * refused promotion or a start with no call also stops it.
 */
package com.fenreren.hollow;

import static android.content.pm.ServiceInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.os.Looper;
import app.media.*;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenreren.hollow") // its wall clock follows the idled clock
public class HollowCallServiceTest {
    /**
     * Foreground service types are bit flags, so BOTH is their union.
     */
    static final int PHONE = FOREGROUND_SERVICE_TYPE_PHONE_CALL, BOTH = PHONE | FOREGROUND_SERVICE_TYPE_MICROPHONE;
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void callShowsNotificationUntilTaskRemoved() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        MainActivityTest.call(dart, "os_call", "start", Map.of("uuid", "a1", "name", "Ann"));
        shadowOf(Looper.getMainLooper()).idle();
        // Built from the intent the os_call start sent, then given a start command.
        HollowCallService service = Robolectric.buildService(HollowCallService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertEquals(BOTH, HollowCallService.foregroundTypes);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Ann", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertTrue(n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertEquals(R.drawable.notification, n.getSmallIcon().getResId());
        // The delete intent carries the DISMISSED action, which CallActionReceiver answers by
        // reposting.
        assertTrue(shadowOf(n.deleteIntent).getSavedIntent().getAction().endsWith(".DISMISSED"));
        assertEquals("Hang up Mute Speaker on", n.actions[0].title + " " + n.actions[1].title + " " + n.actions[2].title);

        // Advancing 5 s makes a reset start time visible, since the wall clock here follows the
        // idled looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivityTest.call(dart, "os_call", "mute", Map.of("uuid", "a1", "muted", true));
        Notification updated = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(HollowCallService.NOTIFICATION_ID);
        assertEquals("Unmute", updated.actions[1].title);
        // Same when, so the chronometer keeps counting from the call's start.
        assertEquals(n.when, updated.when);

        // A removed task ends the call, clearing both statics and stopping the service.
        service.onTaskRemoved(null);
        assertNull(HollowOsCall.activeCall);
        assertNull(HollowCallService.activeCall);
        assertEquals(".HollowCallService", shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
    }

    @Test
    public void typeLadderRefusalsAndNoCall() {
        HollowCallService.activeCall = HollowCallService.idleCall;
        HollowCallService service = Robolectric.buildService(HollowCallService.class).create().get();
        // Without RECORD_AUDIO only the phone type is used.
        service.promoteToForeground(false);
        assertEquals(PHONE, HollowCallService.foregroundTypes);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        service.promoteToForeground(false);
        assertEquals(BOTH, HollowCallService.foregroundTypes);
        // From here on every startForeground throws.
        shadowOf(service).setThrowInStartForeground(new IllegalStateException());
        // With true, a refused promotion leaves the service running; with false, below, it stops
        // itself and resets the types to 0.
        service.promoteToForeground(true);
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.promoteToForeground(false);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, HollowCallService.foregroundTypes);

        HollowCallService.activeCall = null;
        // A start command with no active call stops the service without going foreground.
        HollowCallService idle = Robolectric.buildService(HollowCallService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(idle).isStoppedBySelf());
        assertEquals(0, HollowCallService.foregroundTypes);
    }
}
