package app.media;

import android.net.Uri;

public final class CallContinuation extends B4.c_2 {
    public int savedStage;
    public int stage;
    public int step;
    public int label;
    public Object result;

    public E.r_2 owner;
    public Uri uri;
    public String eventName;
    public CallSession session;

    public CallContinuation(z4.c_2 completion) {
        super(completion);
    }

    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // The sign bit of label is set before runCall is re-entered with this object. result is
        // stored first.
        this.label |= Integer.MIN_VALUE;
        HollowOsCall instance = HollowOsCall.INSTANCE;
        return instance.runCall(null, null, this);
    }
}
