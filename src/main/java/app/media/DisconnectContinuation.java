package app.media;

import android.telecom.DisconnectCause;
import android.util.Log;

import java.util.Map;

public final class DisconnectContinuation extends B4.h_2 implements H4.p_2 {
    public final CallSession session;
    public Object cause;

    public DisconnectContinuation(CallSession session, z4.c_2 completion) {
        super(2, completion);
        this.session = session;
    }

    @Override
    public final Object e(Object p1, Object p2) {
        DisconnectCause cause = (DisconnectCause) p1;
        z4.c_2 completion = (z4.c_2) p2;
        DisconnectContinuation continuation = (DisconnectContinuation) g(cause, completion);
        x4.h_2 unit = x4.h_2.a;
        continuation.h(unit);
        return unit;
    }

    /**
     * Each run gets a new continuation that carries the same session and the cause passed in.
     */
    @Override
    public final z4.c_2 g(Object obj, z4.c_2 completion) {
        CallSession session = this.session;
        DisconnectContinuation continuation = new DisconnectContinuation(session, completion);
        continuation.cause = obj;
        return continuation;
    }

    @Override
    public final Object h(Object result) {
        DisconnectCause cause = (DisconnectCause) this.cause;
        m5.h_2.O(result);
        final CallSession callSession = this.session;
        // A null cause fails here, before any state is touched.
        Log.i("HollowOsCall", "Telecom ended " + callSession.uuid + " (" + cause.getCode() + ")");
        HollowOsCall instance = HollowOsCall.INSTANCE;
        CallSession activeCall = HollowOsCall.activeCall;
        // Sessions that are no longer the active call are only logged.
        if (activeCall == callSession) {
            B2.a_2 stateHolder = callSession.state;
            AudioRouteState m = (AudioRouteState) stateHolder.m;
            AudioRouteState telecom = AudioRouteState.TELECOM;
            if (m == telecom) {
                // The state leaves TELECOM before the event is sent, so a repeated disconnect for
                // this session skips the event.
                stateHolder.m = AudioRouteState.HUNG_UP;
                Map eventParams = y4.o_2.X(new x4.c_2("uuid", callSession.uuid));
                instance.sendEvent("osEnd", eventParams);
            }
        }
        return x4.h_2.a;
    }
}
