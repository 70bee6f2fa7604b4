/*
 * Reacts to Telecom ending a call: invoke creates a fresh instance holding the DisconnectCause and
 * runs it at once. It logs the uuid and cause code. If the session is still
 * HollowOsCall.activeCall and routed through TELECOM, it marks the session HUNG_UP and sends an
 * osEnd event carrying the uuid.
 */
package app.media;

import android.telecom.DisconnectCause;
import android.util.Log;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class DisconnectContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CallSession session;
    public Object cause;

    public DisconnectContinuation(CallSession session, Continuation completion) {
        super(2, completion);
        this.session = session;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        DisconnectCause cause = (DisconnectCause) p1;
        Continuation completion = (Continuation) p2;
        DisconnectContinuation continuation = (DisconnectContinuation) create(cause, completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        DisconnectContinuation continuation = new DisconnectContinuation(this.session, completion);
        // The cause is kept in a field because invokeSuspend receives only the resume result.
        continuation.cause = obj;
        return continuation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        DisconnectCause cause = (DisconnectCause) this.cause;
        ResultKt.throwOnFailure(result);
        final CallSession callSession = this.session;
        Log.i("HollowOsCall", "Telecom ended " + callSession.uuid + " (" + cause.getCode() + ")");
        // A session that is no longer the active call is only logged.
        if (HollowOsCall.activeCall == callSession) {
            // The move to HUNG_UP makes a second disconnect skip the event, so osEnd goes out once
            // per session; a session still pending or on FALLBACK sends nothing.
            if (callSession.state == AudioRouteState.TELECOM) {
                callSession.state = AudioRouteState.HUNG_UP;
                HollowOsCall.sendEvent("osEnd", MapsKt.mapOf(new Pair("uuid", callSession.uuid)));
            }
        }
        return Unit.INSTANCE;
    }
}
