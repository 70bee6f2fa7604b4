/*
 * Collects three streams of call state for one CallSession, with kind choosing the branch: 0 takes
 * the current endpoint, 1 the list of available endpoints, and any other kind a mute flag from the
 * system. Both endpoint branches update the session and, if an AudioSwitchManager exists, tell it
 * the route changed. The list branch also applies a route parked by AudioRouteBridge.requestRoute
 * once the list is non-empty. The mute branch compares the reported value with the session's
 * TransitionGate and picks an AlignMode. The switch on that mode's ordinal then does nothing,
 * sends an osMute event with the call uuid, or recomputes the mic mute through the gate.
 */
package app.media;

import android.media.AudioManager;
import android.os.SystemClock;

import androidx.core.telecom.CallEndpointCompat;
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class AudioRouteHandler implements FlowCollector<Object> {
    public final int kind;
    public final CallSession session;

    public AudioRouteHandler(CallSession callSession, int kind) {
        this.kind = kind;
        this.session = callSession;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        int kind = this.kind;
        CallSession callSession = this.session;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                // The endpoint is stored before the notification so that currentRoute, which reads
                // session.endpoint, already returns the new value.
                callSession.endpoint = (CallEndpointCompat) value;
                AudioSwitchManager switchManager = AudioSwitchManager.instance;
                if (switchManager != null) {
                    switchManager.notifyRouteChanged();
                }
                HollowOsCall.INSTANCE.logStatus("route");
                return unit;
            }
            case 1: {
                List list = (List) value;
                callSession.endpoints = list;
                RouteRequest routeRequest = callSession.routeRequest;
                boolean isEmpty = list.isEmpty();
                // deviceAvailable mirrors whether the list is non-empty, the same flag
                // requestRoute checks before applying a route directly.
                routeRequest.deviceAvailable = !isEmpty;
                // A pending route is applied once a device is available.
                String route = null;
                if (!routeRequest.locked && !isEmpty) {
                    route = routeRequest.pendingRoute;
                    // Clearing pendingRoute here means each parked request is applied at most
                    // once.
                    routeRequest.pendingRoute = null;
                }
                if (route != null) {
                    HollowOsCall.INSTANCE.setAudioRoute(callSession, route);
                }
                AudioSwitchManager switchManager = AudioSwitchManager.instance;
                if (switchManager != null) {
                    switchManager.notifyRouteChanged();
                }
                return unit;
            }
            default: {
                Boolean muted = (Boolean) value;
                boolean booleanValue = muted.booleanValue();
                // Mute reports for a session that is no longer the active call are ignored.
                if (HollowOsCall.activeCall == callSession) {
                    // A change less than 1000 ms after muteChangedAt counts as recent. For
                    // example, 400 ms after it realigns the gate, while 1500 ms after it is
                    // reported.
                    boolean recent = SystemClock.elapsedRealtime() - callSession.muteChangedAt < 1000;
                    TransitionGate transitionGate = callSession.flags;
                    AlignMode gateAlign;
                    // Nothing is done while the gate is suppressed or when the flag already equals
                    // muted.
                    if (!transitionGate.isHeld && booleanValue != transitionGate.muted) {
                        if (recent) {
                            gateAlign = AlignMode.REALIGN;
                        } else {
                            if (booleanValue) {
                                // Only an outside mute sets osMuted; an outside unmute leaves the
                                // flag as it was.
                                transitionGate.osMuted = true;
                            }
                            gateAlign = AlignMode.TELL;
                        }
                    } else {
                        gateAlign = AlignMode.NONE;
                    }
                    switch (gateAlign.ordinal()) {
                        case 0:
                            break;
                        case 1: {
                            Pair[] pairs = new Pair[2];
                            pairs[0] = new Pair("uuid", callSession.uuid);
                            pairs[1] = new Pair("muted", muted);
                            HollowOsCall.INSTANCE.sendEvent("osMute", MapsKt.mapOf(pairs));
                            break;
                        }
                        case 2: {
                            HollowOsCall osCall = HollowOsCall.INSTANCE;
                            boolean active = transitionGate.muted;
                            boolean isConnected = callSession.isConnected();
                            AudioManager audioManager = HollowOsCall.getAudioManager();
                            // tryAdvance gets the gate's wanted mute, the connection state and the
                            // current mic mute, which reads as false when there is no
                            // AudioManager; its result goes to setMicMute.
                            osCall.setMicMute(transitionGate.tryAdvance(active, isConnected, audioManager != null ? audioManager.isMicrophoneMute() : false));
                            break;
                        }
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
                return unit;
            }
        }
    }
}
