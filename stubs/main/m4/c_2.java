// Stand-in for FlutterFire core's task that builds the reply for an initialized app and completes its source.
package m4;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;

public final class c_2 implements Runnable {
    public final FlutterFirebaseCorePlugin plugin;
    public final FirebaseApp app;
    public final TaskCompletionSource source;

    public c_2(FlutterFirebaseCorePlugin plugin, FirebaseApp app, TaskCompletionSource source) {
        this.plugin = plugin;
        this.app = app;
        this.source = source;
    }

    @Override
    public void run() {
        source.setResult(new g(app.name, app.options));
    }
}
