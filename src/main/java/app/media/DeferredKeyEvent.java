package app.media;

import android.util.SparseBooleanArray;
import android.view.KeyEvent;

import androidx.media3.common.FlagSet;
import androidx.media3.common.util.Assertions;

/**
 * The payload type depends on the constructor: a key set builder, or a key event shared by several
 * handlers.
 */
public final class DeferredKeyEvent {
    public Object payload;
    public boolean handled;

    public DeferredKeyEvent(DeferredKeyEvent other) {
        this.handled = other.handled;
        this.payload = other.payload;
    }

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

    /**
     * Keys can only be added before build.
     */
    public void addKey(int key) {
        Assertions.checkState(!handled);
        ((SparseBooleanArray) payload).append(key, true);
    }

    public FlagSet build() {
        Assertions.checkState(!handled);
        // build closes the builder, so it works once only.
        handled = true;
        return new FlagSet((SparseBooleanArray) payload);
    }

    public void onHandled(boolean wasHandled) {
        // Each callback answers once. A second call throws.
        if (handled) {
            throw new IllegalStateException("The onKeyEventHandledCallback should be called exactly once.");
        }
        handled = true;
        F3.e_2 pending = (F3.e_2) payload;
        // Example: with three handlers the count goes 3, 2, 1, 0. Only the answer that reaches 0
        // can forward the event.
        int remaining = pending.l - 1;
        pending.l = remaining;
        boolean anyHandled = pending.m | wasHandled;
        pending.m = anyHandled;
        // Once every handler has answered and none handled the event, it is passed on.
        if (remaining != 0 || anyHandled) {
            return;
        }
        ((D2.a_2) pending.o).m((KeyEvent) pending.n);
    }
}
