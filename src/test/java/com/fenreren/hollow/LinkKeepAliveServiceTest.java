/*
 * Checks the foreground service behind the link channel. start launches it with a notification
 * that opens MainActivity, and stop stops it. It stops itself when the system times out its short
 * foreground service or refuses the start.
 */
package com.fenreren.hollow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.pm.ServiceInfo;
import io.flutter.embedding.engine.dart.DartExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LinkKeepAliveServiceTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linkStartGoesForegroundUntilTimeout() {
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        MainActivityTest.call(dart, "link", "start", null);
        // Built from the intent link start sent, then given a start command.
        LinkKeepAliveService service = Robolectric.buildService(LinkKeepAliveService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Linking a device", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's channel must exist for the notification to show.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        assertEquals(".MainActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The two-argument timeout, called with the short-service type.
        service.onTimeout(1, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        assertTrue(shadowOf(service).isStoppedBySelf());
        MainActivityTest.call(dart, "link", "stop", null);
        assertEquals(".LinkKeepAliveService", shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
    }

    @Test
    public void refusedStartAndOtherTimeoutStop() {
        // Created without a start command; onStartCommand is then called directly so the refusal
        // hits during the start.
        LinkKeepAliveService refused = Robolectric.buildService(LinkKeepAliveService.class).create().get();
        shadowOf(refused).setThrowInStartForeground(new IllegalStateException());
        refused.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(refused).isStoppedBySelf());
        LinkKeepAliveService timedOut = Robolectric.setupService(LinkKeepAliveService.class);
        // The one-argument timeout stops the service too.
        timedOut.onTimeout(1);
        assertTrue(shadowOf(timedOut).isStoppedBySelf());
    }
}
