/*
 * Holds one call's identity, its audio route state and its mute, hold and speaker flags, plus the
 * Telecom control and endpoint list once they are known. The identity fields are final, and
 * everything else is assigned directly by callers.
 */
package app.media;

import androidx.core.telecom.CallEndpointCompat;
import app.call.CallControl;

import kotlinx.coroutines.Job;

import java.util.Collections;
import java.util.List;

/**
 * One in-flight call: the mutable record every other class reads and pokes at.
 */
public final class CallSession {
    public final String uuid;
    public final String handle;
    public final C0.Q_2 phoneAccount;
    public String displayName;
    public CallType callType;
    public final boolean isSelfManaged;
    public final boolean hasVideo;
    public AudioRouteState state;
    /**
     * Holds the mute, end and hold state; toInfo reads mute from here, not from the muted field
     * below.
     */
    public final TransitionGate flags;

    public Job job;

    public CallControl control;
    public CallEndpointCompat endpoint;

    public boolean muted;
    public boolean held;

    public boolean speakerphone;

    public boolean outgoing;

    public long muteChangedAt;

    public Long startTime;

    /**
     * Starts as the shared immutable empty list, so it must be replaced rather than added to.
     */
    public List<CallEndpointCompat> endpoints = Collections.emptyList();

    public final RouteRequest routeRequest = new RouteRequest();

    /**
     * viaTelecom true starts the route at TELECOM_PENDING. False starts it at FALLBACK.
     */
    public CallSession(String uuid, String handle, C0.Q_2 account, String displayName, CallType type,
            boolean selfManaged, boolean hasVideo, boolean viaTelecom) {
        this.uuid = uuid;
        this.handle = handle;
        this.phoneAccount = account;
        this.displayName = displayName;
        this.callType = type;
        this.isSelfManaged = selfManaged;
        this.hasVideo = hasVideo;

        this.state = viaTelecom ? AudioRouteState.TELECOM_PENDING : AudioRouteState.FALLBACK;

        this.flags = new TransitionGate();
        // Video calls start on the speaker, and audio-only calls start off it.
        this.speakerphone = hasVideo;
    }

    /**
     * True only when a Telecom control exists and the route has reached TELECOM; with a control
     * but a TELECOM_PENDING or FALLBACK route it is still false.
     */
    public final boolean isConnected() {
        if (control == null) {
            return false;
        }
        return state == AudioRouteState.TELECOM;
    }

    public final CallLook toInfo() {
        return new CallLook(displayName, flags.muted, startTime, callType, speakerphone);
    }
}
