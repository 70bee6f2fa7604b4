// Stand-in for Flutter's DartExecutor as the binary messenger: channel handlers one way, calls toward Dart the other.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class DartExecutor {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Receives each call the app makes toward Dart, with its channel's name; Dart's reply is absent. */
    public BiConsumer<String, MethodCall> toDart;

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Delivers a call from Dart; a channel without a handler answers notImplemented, as Flutter does. */
    public void dispatch(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }

    /**
     * The callback is never called in this stub; in Flutter it receives Dart's reply.
     */
    public void invokeToDart(String channel, MethodCall call, MethodChannel.Result callback) {
        BiConsumer<String, MethodCall> listener = toDart;
        if (listener != null) listener.accept(channel, call);
    }
}
