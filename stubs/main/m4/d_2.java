// Stand-in for FlutterFire core's plugin: its application context, and the values stored per app name.
package m4;

import android.content.Context;

import java.util.HashMap;

public final class d_2 {
    public static final HashMap<String, String> n = new HashMap<>();
    public final Context l;

    public d_2(Context l) {
        this.l = l;
    }
}
