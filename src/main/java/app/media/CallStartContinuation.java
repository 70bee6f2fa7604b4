/*
 * Suspend lambda taking an int that does no work: running it only rethrows a failed result and
 * otherwise completes with Unit.
 */
package app.media;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CallStartContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public CallStartContinuation(int i, Continuation completion) {
        super(i, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int i = ((Number) p1).intValue();
        // create ignores the int, so the new instance is the same whatever value is passed; it
        // runs at once and invoke returns Unit.
        CallStartContinuation that = (CallStartContinuation) create(i, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        that.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        CallStartContinuation callStartContinuation = new CallStartContinuation(2, completion);
        return callStartContinuation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resume value is a failure; otherwise the Unit passed by invoke is
        // ignored.
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
    }
}
