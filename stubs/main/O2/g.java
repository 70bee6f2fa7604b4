// Stand-in for Firebase's FirebaseApp: initializing (h) records the app under its name with its options; no network.
package O2;

import android.content.Context;

import java.util.HashMap;

public final class g {
    public static final HashMap<String, g> apps = new HashMap<>();
    public final String name;
    public final h_2 options;
    public final Context context;

    private g(String name, h_2 options, Context context) {
        this.name = name;
        this.options = options;
        this.context = context;
    }

    public static g h(h_2 options, Context context, String name) {
        g app = new g(name, options, context);
        synchronized (apps) {
            apps.put(name, app);
        }
        return app;
    }
}
