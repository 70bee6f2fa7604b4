/*
 * Two suspend lambdas in one class, chosen by variant: 0 clears the hold on its session, and any
 * other value sets it, both through HollowOsCall.setHeld. Each acts only while its session is
 * still HollowOsCall.activeCall.
 */
package app.media;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class SetActiveContinuation extends SuspendLambda implements Function1<Object, Object> {
    public final CallSession session;
    public final int variant;

    public SetActiveContinuation(CallSession session, Continuation completion, int variant) {
        super(1, completion);
        this.variant = variant;
        this.session = session;
    }

    @Override
    public final Object invoke(Object p1) {
        Continuation completion = (Continuation) p1;
        // Builds a fresh instance for the completion and runs it at once; a variant other than 0
        // becomes 1.
        switch (variant) {
            case 0: {
                SetActiveContinuation continuation = new SetActiveContinuation(session, completion, 0);
                Unit unit = Unit.INSTANCE;
                continuation.invokeSuspend(unit);
                return unit;
            }
            default: {
                SetActiveContinuation continuation = new SetActiveContinuation(session, completion, 1);
                Unit unit = Unit.INSTANCE;
                continuation.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (variant) {
            case 0: {
                ResultKt.throwOnFailure(result);
                // Skipped when another call, or none, is active, so the hold state of that call is
                // left alone.
                if (HollowOsCall.activeCall == session) {
                    HollowOsCall.INSTANCE.setHeld(session, false);
                }
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(result);
                if (HollowOsCall.activeCall == session) {
                    HollowOsCall.INSTANCE.setHeld(session, true);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
