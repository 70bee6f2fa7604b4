/*
 * Runs the os_call channel end to end against a faked Telecom. Dart-side calls go through
 * MainActivityTest.call, Telecom events are raised through FakeTelecom, and everything sent back
 * toward Dart is logged as method and arguments. The tests cover starting, muting, routing and
 * ending a call, and the 2000 ms fallback to plain AudioManager when Telecom does not add the
 * call. They also cover the 1000 ms window in which an OS mute change is undone rather than
 * reported, route requests held back while locked or without endpoints, and that only
 * HollowOsCall.activeCall may talk to Dart.
 */
package app.media;

import static android.telecom.CallEndpoint.TYPE_EARPIECE;
import static android.telecom.CallEndpoint.TYPE_SPEAKER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.telecom.CallEndpoint;
import android.telecom.DisconnectCause;
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;
import com.fenreren.hollow.HollowCallService;
import com.fenreren.hollow.MainActivity;
import com.fenreren.hollow.MainActivityTest;
import host.FakeTelecom;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HollowOsCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private final List<String> toDart = new ArrayList<>();
    private DartExecutor dart;

    // One class loader serves every test: no call is kept from or left to another test.
    @After
    public void clear() {
        HollowOsCall.activeCall = null;
    }

    @Before
    public void launch() throws Exception {
        clear();
        // Telecom is faked before the activity exists, so every call in the test goes to the fake.
        FakeTelecom.install(app);
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        dart.toDart = (channel, call) -> toDart.add(call.method + " " + call.arguments);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One os_call call from Dart (keys and values in turn), then the main thread runs. */
    private List<String> os(String method, Object... args) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read in pairs: os("mute", "uuid", "a1", "muted", true) sends {uuid=a1,
        // muted=true}, and an odd count throws.
        for (int i = 0; i < args.length; i += 2) map.put((String) args[i], args[i + 1]);
        List<String> replies = MainActivityTest.call(dart, "os_call", method, map);
        // idle(0) runs only work that is already due on the main looper; timed work stays queued.
        idle(0);
        return replies;
    }

    private CallSession start(String uuid, boolean video) {
        // Every started call is outgoing, to the same handle and name; only uuid and video vary.
        os("start", "uuid", uuid, "handle", "+100", "name", "Ann", "video", video, "outgoing", true);
        return HollowOsCall.activeCall;
    }

    private static List<Integer> requested() {
        List<Integer> types = new ArrayList<>();
        // Lists the endpoint types the app asked Telecom for, in order.
        for (CallEndpoint e : FakeTelecom.endpointRequests) types.add(e.getEndpointType());
        return types;
    }

    @Test
    public void channelStartsMutesRoutesAndEndsTheCall() {
        CallSession call = start("a1", false);
        // A call that Telecom accepted runs on the TELECOM route, and the name reaches both
        // Telecom and the notification.
        assertEquals(AudioRouteState.TELECOM, call.state);
        assertEquals("Ann", FakeTelecom.attributes.getDisplayName().toString());
        assertEquals("Ann", HollowCallService.activeCall.title);
        assertEquals(List.of("success null"), os("mute", "uuid", "a1", "muted", true));
        assertTrue(audio.isMicrophoneMute());
        os("speaker", "uuid", "a1", "speaker", true);
        assertEquals(List.of(TYPE_SPEAKER), requested());
        os("ringOut", "active", true);
        assertTrue(HollowOsCall.ringOutState.active);
        // An end for another uuid must be ignored and leave the call active.
        os("end", "uuid", "b2", "reason", "remote");
        assertSame(call, HollowOsCall.activeCall);
        os("end", "uuid", "a1", "reason", "remote");
        // The matching end clears both static active calls, disconnects as REMOTE and cancels the
        // call's job.
        assertNull(HollowOsCall.activeCall);
        assertNull(HollowCallService.activeCall);
        assertEquals(DisconnectCause.REMOTE, FakeTelecom.disconnects.get(0).getCode());
        assertTrue(call.job.isCancelled());
        // A start without arguments fails and reaches Dart as an error naming
        // NullPointerException.
        assertEquals(List.of("error os_call NullPointerException"), os("start"));
    }

    @Test
    public void telecomCallbacksReachDart() throws Exception {
        CallSession call = start("a1", true);
        // A video call starts on the earpiece but has already asked for the speaker.
        assertEquals(TYPE_EARPIECE, call.endpoint.type);
        assertTrue(call.startTime != null && call.control != null);
        assertEquals(List.of(TYPE_SPEAKER), requested());
        FakeTelecom.endpointChanged(FakeTelecom.SPEAKER);
        FakeTelecom.setInactive();
        FakeTelecom.setActive();
        // The test waits 1000 ms before checking the speakerphone flag. The expected log holds the
        // hold changes, the mute and the end, but no endpoint change.
        idle(1000);
        assertTrue(call.speakerphone);
        FakeTelecom.muteChanged(true);
        idle(0);
        FakeTelecom.disconnect(DisconnectCause.REMOTE);
        idle(0);
        assertEquals(List.of("osHold {uuid=a1, held=true}", "osHold {uuid=a1, held=false}",
                "osMute {uuid=a1, muted=true}", "osEnd {uuid=a1}"), toDart);
        // A Telecom disconnect leaves the call in HUNG_UP.
        assertEquals(AudioRouteState.HUNG_UP, call.state);
    }

    @Test
    public void webrtcReadsAndRequestsTheCallRoute() {
        AudioSwitchManager webrtc = AudioSwitchManager.instance;
        // With no call the bridge reports no route. Once a call starts, WebRTC sees the earpiece
        // and its speaker choice becomes a Telecom request.
        assertNull(AudioSwitchManager.telecomAudio.currentRoute());
        start("a1", false);
        assertEquals("earpiece", webrtc.selectedRoute);
        webrtc.selectAudioOutput("speaker");
        idle(0);
        assertEquals(List.of(TYPE_SPEAKER), requested());
    }

    @Test
    public void endMapsTheReason() {
        // remote maps to REMOTE, and failed and busy both map to LOCAL. Starting a3 while a2 is
        // active ends a2 with LOCAL, which gives the fourth entry.
        for (String reason : new String[] {"remote", "failed", "busy"}) {
            start("a1", false);
            os("end", "uuid", "a1", "reason", reason);
        }
        start("a2", false);
        start("a3", false);
        List<Integer> codes = new ArrayList<>();
        for (DisconnectCause cause : FakeTelecom.disconnects) codes.add(cause.getCode());
        assertEquals(List.of(DisconnectCause.REMOTE, DisconnectCause.LOCAL, DisconnectCause.LOCAL,
                DisconnectCause.LOCAL), codes);
    }

    @Test
    public void fallsBackOnlyWhenNotAddedIn2000ms() {
        CallSession added = start("a1", false);
        // An added call never falls back: after 2500 ms it is still TELECOM and the audio mode is
        // untouched.
        idle(2500);
        assertEquals(AudioRouteState.TELECOM, added.state);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // With addCode -1 the test expects the add to stay unanswered. The bridge reports no route
        // while pending, and the fallback comes at exactly 2000 ms: still pending at 1999,
        // FALLBACK one ms later.
        FakeTelecom.addCode = -1;
        CallSession pending = start("a2", false);
        assertNull(AudioSwitchManager.telecomAudio.currentRoute());
        idle(1999);
        assertEquals(AudioRouteState.TELECOM_PENDING, pending.state);
        idle(1);
        assertEquals(AudioRouteState.FALLBACK, pending.state);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // In fallback the speaker request goes straight to AudioManager.
        os("speaker", "uuid", "a2", "speaker", true);
        assertTrue(audio.isSpeakerphoneOn());
        // With addCode 3 the call is in FALLBACK right after start, without waiting. Ending it
        // restores MODE_NORMAL and turns the speaker off.
        FakeTelecom.addCode = 3;
        CallSession refused = start("a3", false);
        assertEquals(AudioRouteState.FALLBACK, refused.state);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        os("end", "uuid", "a3");
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void osMuteIsRealignedWithin1000msElseTold() throws Exception {
        start("a1", false);
        // For 999 ms after Dart's mute, an OS unmute is undone: the mic is muted again and Dart
        // hears nothing.
        os("mute", "uuid", "a1", "muted", true);
        idle(999);
        audio.setMicrophoneMute(false);
        FakeTelecom.muteChanged(false);
        idle(0);
        assertTrue(audio.isMicrophoneMute());
        FakeTelecom.muteChanged(true);
        // From 1000 ms on, changes reach Dart. The expected log holds a single osMute (false) plus
        // the hold, so the true and false pair around setInactive produces no mute report.
        idle(1);
        FakeTelecom.muteChanged(false);
        idle(0);
        FakeTelecom.muteChanged(true);
        FakeTelecom.setInactive();
        FakeTelecom.muteChanged(false);
        idle(0);
        assertEquals(List.of("osMute {uuid=a1, muted=false}", "osHold {uuid=a1, held=true}"), toDart);
    }

    @Test
    public void routeRequestWaitsWhileLockedOrWithoutDevice() throws Exception {
        CallSession call = start("a1", false);
        // While locked, a speaker choice is not sent even with both endpoints present.
        call.routeRequest.locked = true;
        AudioSwitchManager.instance.selectAudioOutput("speaker");
        FakeTelecom.endpointsChanged(List.of(FakeTelecom.EARPIECE, FakeTelecom.SPEAKER));
        idle(0);
        call.routeRequest.locked = false;
        // Once unlocked but with no endpoints, the newer earpiece choice waits as well.
        FakeTelecom.endpointsChanged(List.of());
        idle(0);
        AudioSwitchManager.instance.selectAudioOutput("earpiece");
        assertEquals(List.of(), requested());
        // When the endpoints return, only the latest choice, earpiece, is requested, and a later
        // endpoint change asks for nothing more.
        FakeTelecom.endpointsChanged(List.of(FakeTelecom.EARPIECE, FakeTelecom.SPEAKER));
        idle(0);
        FakeTelecom.endpointsChanged(List.of(FakeTelecom.SPEAKER));
        idle(0);
        assertEquals(List.of(TYPE_EARPIECE), requested());
    }

    @Test
    public void onlyTheActiveCallTellsDart() throws Exception {
        CallSession call = start("a1", false);
        CallSession newer = new CallSession("b2", "", null, "Bo", CallType.AUDIO, true, false, true);
        // The first call stays connected to Telecom but is no longer the active one. Its hold,
        // mute and disconnect events must not reach Dart, and its state stays at TELECOM.
        HollowOsCall.activeCall = newer;
        idle(1000);
        FakeTelecom.setInactive();
        FakeTelecom.muteChanged(true);
        FakeTelecom.disconnect(DisconnectCause.REMOTE);
        idle(0);
        assertEquals(AudioRouteState.TELECOM, call.state);
        // activeCall is set back to newer before the looper runs. After that the first recorded
        // disconnect is LOCAL, and Dart still receives nothing.
        MainActivityTest.call(dart, "os_call", "start", Map.of("uuid", "c3"));
        HollowOsCall.activeCall = newer;
        idle(0);
        assertEquals(DisconnectCause.LOCAL, FakeTelecom.disconnects.get(0).getCode());
        assertEquals(List.of(), toDart);
    }
}
