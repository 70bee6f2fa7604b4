package app.media;

public final class TransitionGate {
    public boolean muted;
    public boolean isEnded;
    public boolean hasConnected;
    public boolean isHeld;
    public boolean osMuted;

    /**
     * The field muted is always overwritten first. The result is the mute to apply to the
     * microphone, or null unless a change is reported.
     */
    public final Boolean tryAdvance(boolean muted, boolean connected, boolean micMuted) {
        this.muted = muted;
        if (connected && !this.isEnded && micMuted != muted) {
            if (muted) {
                // hasConnected latches and is never cleared here.
                hasConnected = true;
            }
            return muted;
        }
        return null;
    }
}
