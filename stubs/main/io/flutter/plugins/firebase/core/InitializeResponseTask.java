// Stand-in for FlutterFire core's task that builds the reply for an initialized app and completes its source.
package io.flutter.plugins.firebase.core;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

public final class InitializeResponseTask implements Runnable {
    public final FlutterFirebaseCorePlugin plugin;
    public final FirebaseApp app;
    public final TaskCompletionSource source;

    public InitializeResponseTask(FlutterFirebaseCorePlugin plugin, FirebaseApp app, TaskCompletionSource source) {
        this.plugin = plugin;
        this.app = app;
        this.source = source;
    }

    @Override
    public void run() {
        source.setResult(new GeneratedAndroidFirebaseCore.PigeonInitializeResponse(app.name, app.options));
    }
}
