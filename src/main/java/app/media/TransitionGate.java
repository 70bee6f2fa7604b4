package app.media;

public final class TransitionGate {
    public boolean isActive;
    public boolean isEnded;
    public boolean hasConnected;
    public boolean isHeld;
    public boolean osMuted;

    /**
     * The isEnded and isActive used in the test are the parameters, not the fields. The field
     * isActive is always overwritten first. The result is null unless a change is reported.
     */
    public final Boolean tryAdvance(boolean active, boolean isEnded, boolean isActive) {
        this.isActive = active;
        if (isEnded && !this.isEnded && isActive != active) {
            if (active) {
                // hasConnected latches and is never cleared here.
                hasConnected = true;
            }
            return active;
        }
        return null;
    }
}
