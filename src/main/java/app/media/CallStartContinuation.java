package app.media;

public final class CallStartContinuation extends B4.h_2 implements H4.p_2 {
    public CallStartContinuation(int i, z4.c_2 completion) {
        super(i, completion);
    }

    @Override
    public final Object e(Object p1, Object p2) {
        int i = ((Number) p1).intValue();
        CallStartContinuation that = (CallStartContinuation) g(i, (z4.c_2) p2);
        x4.h_2 unit = x4.h_2.a;
        that.h(unit);
        return unit;
    }

    @Override
    public final z4.c_2 g(Object obj, z4.c_2 completion) {
        CallStartContinuation callStartContinuation = new CallStartContinuation(2, completion);
        return callStartContinuation;
    }

    @Override
    public final Object h(Object result) {
        m5.h_2.O(result);
        return x4.h_2.a;
    }
}
