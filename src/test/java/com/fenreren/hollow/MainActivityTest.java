/*
 * Checks that MainActivity registers its method channels at launch, and provides call, the helper
 * other tests use to dispatch one method call and collect its replies as text. os_call turns an
 * unknown method into an error, while the other channels answer notImplemented.
 */
package com.fenreren.hollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.media.HollowOsCall;
import app.media.SoundEffects;
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Answers of one call from Dart, as "success x", "error code message" or "notImplemented". */
    public static List<String> call(DartExecutor dart, String channel, String method, Object args) {
        // The looper is not idled here, so only replies given during dispatch are returned.
        List<String> replies = new ArrayList<>();
        dart.dispatch("com.fenreren.hollow/" + channel, new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { replies.add("success " + r); }
            public void error(String c, String m, Object d) { replies.add("error " + c + " " + m); }
            public void notImplemented() { replies.add("notImplemented"); }
        });
        return replies;
    }

    @Test
    public void launchRegistersEveryChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // os_call reports an unknown method as an error whose code is the channel name and whose
        // message is the exception's class name.
        assertEquals(List.of("error os_call IllegalArgumentException"), call(dart, "os_call", "nope", null));
        assertEquals(List.of("notImplemented"), call(dart, "sound_effects", "nope", null));
        assertEquals(List.of("notImplemented"), call(dart, "video_frames", "nope", null));
        assertEquals(List.of("notImplemented"), call(dart, "link", "nope", null));
        // frame with no arguments answers null rather than an error.
        assertEquals(List.of("success null"), call(dart, "video_frames", "frame", null));
        assertSame(activity.getApplicationContext(), SoundEffects.appContext);
        List<String> toDart = new ArrayList<>();
        // From here messages to Dart are recorded as channel and method.
        dart.toDart = (channel, call) -> toDart.add(channel + " " + call.method);
        // The OS call bridge sends on the full os_call channel name.
        HollowOsCall.bridgeChannel.invokeMethod("osEnd", null);
        assertEquals(List.of("com.fenreren.hollow/os_call osEnd"), toDart);
        // No call is running, so there is no audio route.
        assertEquals(null, AudioSwitchManager.telecomAudio.currentRoute());
    }
}
