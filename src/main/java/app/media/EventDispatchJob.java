package app.media;

/**
 * Coroutine job that sends one named event with its payload over the bridge channel.
 */
public final class EventDispatchJob extends B4.h_2 implements H4.p_2 {
    public final String eventName;
    public final Object payload;

    public EventDispatchJob(String eventName, Object payload, z4.c_2 continuation) {
        super(2, continuation);
        this.eventName = eventName;
        this.payload = payload;
    }

    @Override
    public final z4.c_2 g(Object obj, z4.c_2 continuation) {
        return new EventDispatchJob(this.eventName, this.payload, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((EventDispatchJob) g((Q4.w_2) obj, (z4.c_2) obj2)).h(x4.h_2.a);
    }

    @Override
    public final Object h(Object obj) {
        m5.h_2.O(obj);
        h4.r_2 channel = CallManager.bridgeChannel;
        // When no channel is attached, the event is dropped.
        if (channel != null) {
            channel.a(this.eventName, this.payload, null);
        }
        return x4.h_2.a;
    }
}
