/*
 * All fields are final, so a changed call needs a new instance; startTime is a boxed Long so that
 * null can mean not connected yet.
 */
package app.media;

/**
 * What the call notification shows of a call.
 */
public final class CallLook {
    public final String title;
    public final boolean muted;
    /** SystemClock.elapsedRealtime() when the call connected, or null before that. */
    public final Long startTime;
    public final CallType callType;
    public final boolean speaker;

    public CallLook(String title, boolean muted, Long startTime, CallType callType, boolean speaker) {
        this.title = title;
        this.muted = muted;
        this.startTime = startTime;
        this.callType = callType;
        this.speaker = speaker;
    }
}
