// The start command: runs the app under Robolectric and plays Dart's side from a file of calls.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.fenreren.hollow.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Not a test (surefire's patterns skip it): mvn -q test -Dtest=StartApp -Dcalls=examples/calls.txt
 * -Dsurefire.failIfNoSpecifiedTests=false. Each line of the file is "channel method [JSON arguments]"
 * on com.fenreren.hollow/channel, or "wait MS" to let the main clock run; # starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
public final class StartApp {
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeTelecom.install(app);
        FakeKeyStore.install(false, false);
        // Every asset plays as a 100 ms sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = activity.get().getFlutterEngine().getDartExecutor();
        dart.toDart = (channel, call) -> System.out.println(
                "app>  " + channel.substring(channel.indexOf('/') + 1) + " " + call.method + " " + show(call.arguments));
        ShadowApplication os = shadowOf(app);

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("dart> " + line);
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
                // Service starts and stops the app asks for take effect only here, between lines
                // of the file, not as soon as the main looper runs as on Android.
                runServices(os);
                continue;
            }
            Object args = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
            String[] reply = new String[1];
            try {
                dart.dispatch("com.fenreren.hollow/" + parts[0], new MethodCall(parts[1], args), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = "success " + show(result);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        reply[0] = "error " + code + " " + message + " " + show(details);
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = "notImplemented";
                    }
                });
            } catch (RuntimeException e) {
                reply[0] = "threw " + e;
            }
            // A reply may come from a worker thread through the main looper (video_frames: 10 s at most).
            long end = System.currentTimeMillis() + 12_000;
            while (reply[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println("reply " + (reply[0] != null ? reply[0] : "none"));
            runServices(os);
        }
        activity.pause().stop().destroy();
    }

    /** Plays the OS: destroys each stopped service, then creates and starts each started one, as the app stops before it starts. */
    private void runServices(ShadowApplication os) throws Exception {
        Intent intent;
        while ((intent = os.getNextStoppedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.remove(name);
            if (service != null) service.destroy();
            System.out.println("os:   stopped " + name.substring(name.lastIndexOf('.') + 1));
        }
        while ((intent = os.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // startId is always 1 and flags always 0 here, whereas Android gives each start
            // request a new, increasing startId.
            Notification shown = shadowOf(service.withIntent(intent).startCommand(0, 1).get()).getLastForegroundNotification();
            System.out.println("os:   started " + name.substring(name.lastIndexOf('.') + 1)
                    + (shown != null ? ", foreground: " + shown.extras.getString(Notification.EXTRA_TITLE) : ""));
        }
        for (Iterator<Map.Entry<String, ServiceController<?>>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ServiceController<?>> entry = it.next();
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                entry.getValue().destroy();
                it.remove();
                System.out.println("os:   " + entry.getKey().substring(entry.getKey().lastIndexOf('.') + 1) + " stopped itself");
            }
        }
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static String show(Object value) {
        if (value instanceof byte[]) return "<" + ((byte[]) value).length + " bytes>";
        if (value instanceof Map) {
            List<String> entries = new ArrayList<>();
            ((Map<?, ?>) value).forEach((k, v) -> entries.add(k + "=" + show(v)));
            return "{" + String.join(", ", entries) + "}";
        }
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) items.add(show(item));
            return items.toString();
        }
        return String.valueOf(value);
    }
}
