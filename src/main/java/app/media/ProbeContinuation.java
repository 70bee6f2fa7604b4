package app.media;

public final class ProbeContinuation extends B4.c_2 {
    public boolean savedFlag;
    public Object result;
    public int flags;
    public final CallManager owner;

    public ProbeContinuation(CallManager owner, B4.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // The high bit in flags marks this as a resumption before selectPreferredRoute is
        // re-entered.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.selectPreferredRoute(null, false, this);
    }
}
