// Stand-in for Flutter's KeyboardManager: onUnhandled redispatches an event no handler took; the events handed back, in order.
package io.flutter.embedding.android;

import android.view.KeyEvent;

import java.util.ArrayList;

public final class KeyboardManager {
    public final ArrayList<KeyEvent> redispatched = new ArrayList<>();

    /**
     * Only records the event here; Flutter's redispatches it to the view.
     */
    public void onUnhandled(KeyEvent event) {
        redispatched.add(event);
    }

    // Stand-in for its per-event state: handlers yet to answer, whether one handled it, the event, its manager.
    public static final class PerEventCallbackBuilder {
        public int unrepliedCount;
        public boolean isEventHandled;
        public final KeyEvent keyEvent;
        public final KeyboardManager manager;

        public PerEventCallbackBuilder(int unrepliedCount, KeyEvent keyEvent, KeyboardManager manager) {
            this.unrepliedCount = unrepliedCount;
            this.keyEvent = keyEvent;
            this.manager = manager;
        }
    }
}
