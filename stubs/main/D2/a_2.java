// Stand-in for Flutter KeyboardManager's redispatch of an event no handler took: the events handed back, in order.
package D2;

import android.view.KeyEvent;

import java.util.ArrayList;

public final class a_2 {
    public final ArrayList<KeyEvent> redispatched = new ArrayList<>();

    public void m(KeyEvent event) {
        redispatched.add(event);
    }
}
