// Stand-in for flutter_webrtc's AnyThreadSink: deliverError(sink, code, msg, details) delivers an error to the wrapped event sink.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.EventChannel;

public final class AnyThreadSink {
    public final EventChannel.EventSink sink;

    public AnyThreadSink(EventChannel.EventSink sink) {
        this.sink = sink;
    }

    public static void deliverError(AnyThreadSink s, String code, String message, Object details) {
        // Called on this thread; flutter_webrtc's posts to the main thread.
        s.sink.error(code, message, details);
    }
}
