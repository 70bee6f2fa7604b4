/*
 * Suspension frame for HollowOsCall.runCall, whose public fields keep saved locals and progress
 * counters between resumptions. On resume, invokeSuspend stores the result, sets the sign bit of
 * label and re-enters runCall with null arguments and this frame.
 */
package app.media;

import android.net.Uri;

import app.telecom.session.SessionHost;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CallContinuation extends ContinuationImpl {
    public int savedStage;
    public int stage;
    public int step;
    public int label;
    public Object result;

    public SessionHost owner;
    public Uri uri;
    public String eventName;
    public CallSession session;

    public CallContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return HollowOsCall.INSTANCE.runCall(null, null, this);
    }
}
