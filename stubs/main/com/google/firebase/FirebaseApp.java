// Stand-in for Firebase's FirebaseApp: initializeApp records the app under its name with its options; no network.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;

public final class FirebaseApp {
    public static final HashMap<String, FirebaseApp> apps = new HashMap<>();
    public final String name;
    public final FirebaseOptions options;
    public final Context context;

    private FirebaseApp(String name, FirebaseOptions options, Context context) {
        this.name = name;
        this.options = options;
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        FirebaseApp app = new FirebaseApp(name, options, context);
        synchronized (apps) {
            // A name already taken is replaced here; Firebase throws IllegalStateException
            // instead.
            apps.put(name, app);
        }
        return app;
    }
}
