/*
 * Coroutine body that forwards one named event and its payload to Flutter by invoking that method
 * on HollowOsCall.bridgeChannel. create copies the event into a fresh job for each start. invoke
 * runs the job at once, since the body never suspends.
 */
package app.media;

import io.flutter.plugin.common.MethodChannel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class EventDispatchJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String eventName;
    public final Object payload;

    public EventDispatchJob(String eventName, Object payload, Continuation continuation) {
        super(2, continuation);
        this.eventName = eventName;
        this.payload = payload;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new EventDispatchJob(this.eventName, this.payload, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((EventDispatchJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed result passed in is rethrown before anything is sent.
        ResultKt.throwOnFailure(obj);
        MethodChannel channel = HollowOsCall.bridgeChannel;
        // When no channel is set, the event is dropped without error.
        if (channel != null) {
            channel.invokeMethod(this.eventName, this.payload, null);
        }
        return Unit.INSTANCE;
    }
}
