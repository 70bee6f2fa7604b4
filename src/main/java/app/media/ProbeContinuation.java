/*
 * Holds the state of a suspended selectPreferredRoute call on HollowOsCall. On resumption it
 * stores the result, sets the sign bit of flags and calls selectPreferredRoute again with itself.
 */
package app.media;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProbeContinuation extends ContinuationImpl {
    public boolean savedFlag;
    public Object result;
    public int flags;
    public final HollowOsCall owner;

    public ProbeContinuation(HollowOsCall owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.selectPreferredRoute(null, false, this);
    }
}
