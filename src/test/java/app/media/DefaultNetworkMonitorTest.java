/*
 * Drives the network callback that MainActivity registers and counts the relay triggers it sends
 * toward Dart. Only a first network, a switch to another network or newly gained validation may
 * trigger. Destroying the activity must unregister the callback.
 */
package app.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import com.fenreren.hollow.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DefaultNetworkMonitorTest {
    final List<String> toDart = new ArrayList<>();

    /** Calls toward Dart since the last look, once the main looper has run. */
    List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>(toDart);
        toDart.clear();
        return out;
    }

    @Test
    public void networkChangesTriggerDart() {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Replaces the executor's outgoing hook so each call is logged as channel name and method.
        activity.get().getFlutterEngine().getDartExecutor().toDart = (channel, call) -> toDart.add(channel + " " + call.method);
        ConnectivityManager cm = activity.get().getSystemService(ConnectivityManager.class);
        // The activity registers exactly one callback, so the first one is the monitor.
        ConnectivityManager.NetworkCallback monitor = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network wifi = ShadowNetwork.newInstance(1);
        Network cell = ShadowNetwork.newInstance(2);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();

        monitor.onAvailable(wifi);
        assertEquals(List.of("com.fenreren.hollow/relay_triggers trigger"), sent());
        // The same network becoming available again, or reporting capabilities, must stay silent.
        monitor.onAvailable(wifi);
        monitor.onCapabilitiesChanged(wifi, caps);
        assertEquals(List.of(), sent());
        // A report for a different network counts as a switch and triggers once.
        monitor.onCapabilitiesChanged(cell, caps);
        assertEquals(1, sent().size());
        // Gaining VALIDATED triggers once, and the identical second report adds nothing.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        monitor.onCapabilitiesChanged(cell, caps);
        monitor.onCapabilitiesChanged(cell, caps);
        assertEquals(1, sent().size());
        // Losing a network triggers nothing by itself.
        monitor.onLost(cell);
        assertEquals(List.of(), sent());
        // Destroy runs onDestroy, which must leave no callback registered.
        activity.destroy();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
