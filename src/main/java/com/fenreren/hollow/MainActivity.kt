/*
 * Wires the Flutter engine to native code when the activity creates it. It first hands
 * SoundEffects the application context and gives WebRTC's audio switch a bridge to the call's
 * audio route. It then registers method channels under one shared prefix: three go to
 * PluginDispatcher instances built with different kind numbers, and the os_call channel is also
 * stored in HollowOsCall so native code can call into Dart. On API 24 and up a default-network
 * callback pings Dart on relay_triggers, and onDestroy removes it.
 */
package com.fenreren.hollow

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import app.dispatch.PluginDispatcher
import app.media.AudioRouteBridge
import app.media.DefaultNetworkMonitor
import app.media.HollowOsCall
import app.media.SoundEffects
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    /**
     * Kept so onDestroy can unregister exactly the callback registered here; it stays null below
     * API 24.
     */
    private var networkMonitor: DefaultNetworkMonitor? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor
        // Set before any channel is registered, so the first sound_effects call already finds a
        // context.
        SoundEffects.appContext = applicationContext
        AudioSwitchManager.telecomAudio = AudioRouteBridge()

        MethodChannel(messenger, "$CHANNELS/sound_effects").setMethodCallHandler(PluginDispatcher(2))
        val osCall = MethodChannel(messenger, "$CHANNELS/os_call")
        osCall.setMethodCallHandler(PluginDispatcher(3))
        HollowOsCall.bridgeChannel = osCall
        MethodChannel(messenger, "$CHANNELS/video_frames").setMethodCallHandler(PluginDispatcher(4))
        // Only Dart starts and stops the link keep-alive service.
        MethodChannel(messenger, "$CHANNELS/link").setMethodCallHandler { call, result ->
            val intent = Intent(this, LinkKeepAliveService::class.java)
            when (call.method) {
                "start" -> { startService(intent); result.success(null) }
                "stop" -> { stopService(intent); result.success(null) }
                else -> result.notImplemented()
            }
        }

        val triggers = MethodChannel(messenger, "$CHANNELS/relay_triggers")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val monitor = DefaultNetworkMonitor(this) { triggers.invokeMethod("trigger", null) }
            getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(monitor)
            networkMonitor = monitor
        }
        HollowHwKey.register()
    }

    override fun onDestroy() {
        // The monitor holds this activity, so leaving it registered would keep the destroyed
        // activity alive. Nulling the field prevents a second unregister, which throws for an
        // unknown callback.
        networkMonitor?.let { getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(it) }
        networkMonitor = null
        super.onDestroy()
    }

    private companion object {
        const val CHANNELS = "com.fenreren.hollow"
    }
}
