// Stand-in for FlutterFire core's FlutterFirebaseCorePlugin: its application context, and the custom auth domain per app name.
package io.flutter.plugins.firebase.core;

import android.content.Context;

import java.util.HashMap;

public final class FlutterFirebaseCorePlugin {
    public static final HashMap<String, String> customAuthDomain = new HashMap<>();
    public final Context applicationContext;

    public FlutterFirebaseCorePlugin(Context applicationContext) {
        this.applicationContext = applicationContext;
    }
}
