/*
 * Fires call actions at CallActionReceiver, the way notification buttons send them, and records
 * what reaches Dart through the DartExecutor hook. The receiver acts on the active OS call, falls
 * back to ending the ring-out, and ignores unknown or missing actions. It reposts a dismissed
 * notification only while a call is live and the service is in the foreground.
 */
package com.fenreren.hollow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import app.media.*;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CallActionReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> toDart = new ArrayList<>();
    DartExecutor dart;

    void launch() {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        // Records each message to Dart as method plus arguments.
        dart.toDart = (channel, call) -> toDart.add(call.method + " " + call.arguments);
    }

    void receive(String action) {
        // A null action gives an intent with no action; otherwise the name gets the receiver's
        // prefix. The idle delivers what the receiver posted to the main looper.
        new CallActionReceiver().onReceive(app, new Intent(action == null ? null : "com.fenreren.hollow.call." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationActionsReachDart() throws Exception {
        launch();
        MainActivityTest.call(dart, "os_call", "start", Map.of("uuid", "a1", "name", "Ann"));
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the messages the start itself sent to Dart.
        toDart.clear();
        Notification n = CallNotification.build(app, HollowCallService.activeCall);
        // Actions 1, 2 and 0 are mute, speaker and hang up, expected at Dart in the order sent.
        n.actions[1].actionIntent.send();
        n.actions[2].actionIntent.send();
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("osMute {uuid=a1, muted=true}", "osSpeaker {uuid=a1, speaker=true}", "osEnd {uuid=a1}"), toDart);
    }

    @Test
    public void hangUpFallsBackToRingOutElseNothing() {
        launch();
        HollowOsCall.activeCall = null; // statics outlive tests
        HollowOsCall.ringOutState.active = false;
        // With neither a call nor an active ring-out, every action, including an unknown and a
        // missing one, sends nothing.
        for (String action : new String[]{"HANG_UP", "MUTE", "SPEAKER", "NOPE", null}) receive(action);
        assertEquals(List.of(), toDart);
        MainActivityTest.call(dart, "os_call", "ringOut", Map.of("active", true));
        receive("HANG_UP");
        assertEquals(List.of("osRingOutEnd null"), toDart);
    }

    @Test
    public void dismissedIsPostedAgainOnlyWhileLiveAndForeground() {
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        CallLook look = HollowCallService.idleCall;
        HollowCallService.activeCall = look;
        // -1 has every type bit set, so the service counts as in the foreground; 0 counts as not.
        HollowCallService.foregroundTypes = -1;
        HollowCallService.instance = null;
        // No service instance yet, so nothing is posted.
        receive("DISMISSED");
        Robolectric.buildService(HollowCallService.class).create();
        HollowCallService.foregroundTypes = 0;
        // Service created but not in the foreground, so nothing is posted.
        receive("DISMISSED");
        HollowCallService.foregroundTypes = -1;
        HollowCallService.activeCall = null;
        // In the foreground but with no live call, so nothing is posted.
        receive("DISMISSED");
        assertNull(nm.getNotification(HollowCallService.NOTIFICATION_ID));
        HollowCallService.activeCall = look;
        receive("DISMISSED");
        assertNotNull(nm.getNotification(HollowCallService.NOTIFICATION_ID));
    }
}
