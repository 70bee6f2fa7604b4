/*
 * Holds one payload with a once-only handled flag, used in two roles. In one it builds a media3
 * FlagSet from added keys: build may run once, and no key may be added after it. In the other it
 * is a per-event Flutter key callback that must be answered exactly once, passing the event on
 * when no handler claimed it.
 */
package app.media;

import android.util.SparseBooleanArray;

import androidx.media3.common.FlagSet;
import androidx.media3.common.util.Assertions;

import io.flutter.embedding.android.KeyboardManager;

public final class DeferredKeyEvent {
    public Object payload;
    public boolean handled;

    public DeferredKeyEvent(DeferredKeyEvent other) {
        this.handled = other.handled;
        this.payload = other.payload;
    }

    /**
     * Kind 2 prepares the key array that addKey and build use; other kinds create a different
     * payload.
     */
    public DeferredKeyEvent(int kind) {
        switch (kind) {
            case 2:
                this.payload = new SparseBooleanArray();
                return;
            default:
                this.payload = new C0.Q_2();
                return;
        }
    }

    public DeferredKeyEvent() {
    }

    public void addKey(int key) {
        Assertions.checkState(!handled);
        ((SparseBooleanArray) payload).append(key, true);
    }

    public FlagSet build() {
        Assertions.checkState(!handled);
        handled = true;
        return new FlagSet((SparseBooleanArray) payload);
    }

    public void onHandled(boolean wasHandled) {
        if (handled) {
            throw new IllegalStateException("The onKeyEventHandledCallback should be called exactly once.");
        }
        handled = true;
        KeyboardManager.PerEventCallbackBuilder pending = (KeyboardManager.PerEventCallbackBuilder) payload;
        // Each reply lowers the count of handlers still to answer, and one handled reply keeps
        // isEventHandled true for good.
        pending.unrepliedCount -= 1;
        pending.isEventHandled |= wasHandled;
        // Once every handler has answered and none handled the event, it is passed on.
        if (pending.unrepliedCount != 0 || pending.isEventHandled) {
            return;
        }
        pending.manager.onUnhandled(pending.keyEvent);
    }
}
