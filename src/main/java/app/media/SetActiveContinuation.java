package app.media;

public final class SetActiveContinuation extends B4.h_2 implements H4.l_2 {
    public final CallSession session;
    public final int variant;

    public SetActiveContinuation(CallSession session, z4.c_2 completion, int variant) {
        super(1, completion);
        this.variant = variant;
        this.session = session;
    }

    @Override
    public final Object a(Object p1) {
        z4.c_2 completion = (z4.c_2) p1;
        // Any nonzero variant builds a variant-1 continuation.
        switch (variant) {
            case 0: {
                SetActiveContinuation continuation = new SetActiveContinuation(session, completion, 0);
                x4.h_2 unit = x4.h_2.a;
                continuation.h(unit);
                return unit;
            }
            default: {
                SetActiveContinuation continuation = new SetActiveContinuation(session, completion, 1);
                x4.h_2 unit = x4.h_2.a;
                continuation.h(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object h(Object result) {
        // Variant 0 releases hold and every other variant places hold. In both cases this happens
        // only while the session is still the active call.
        switch (variant) {
            case 0: {
                m5.h_2.O(result);
                CallSession activeCall = HollowOsCall.activeCall;
                if (activeCall == session) {
                    HollowOsCall instance = HollowOsCall.INSTANCE;
                    final CallSession session = this.session;
                    instance.setHeld(session, false);
                }
                return x4.h_2.a;
            }
            default: {
                m5.h_2.O(result);
                CallSession activeCall = HollowOsCall.activeCall;
                if (activeCall == session) {
                    HollowOsCall instance = HollowOsCall.INSTANCE;
                    final CallSession session = this.session;
                    instance.setHeld(session, true);
                }
                return x4.h_2.a;
            }
        }
    }
}
