// Stand-in for Flutter's EventChannel (the engine is not served): only the sink flutter_webrtc's AnyThreadSink wraps.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
