// Stand-in for flutter_webrtc's AnyThreadResult: deliverError(r, code, msg, details) delivers an error to the wrapped Result.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.MethodChannel;

public final class AnyThreadResult {
    public final MethodChannel.Result result;

    public AnyThreadResult(MethodChannel.Result result) {
        this.result = result;
    }

    public static void deliverError(AnyThreadResult r, String code, String message, Object details) {
        // Called on this thread; flutter_webrtc's posts to the main thread.
        r.result.error(code, message, details);
    }
}
