// Stand-in for flutter_webrtc's GetUserMediaImpl: onScreenCaptureResult(...) ends a screen capture request once the user's answer (intent) is in.
package com.cloudwebrtc.webrtc;

import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.webrtc.MediaStream;

public final class GetUserMediaImpl {
    /** With the permission intent the screen track joins the stream and the stream id is answered; without it, an error. */
    public static void onScreenCaptureResult(GetUserMediaImpl impl, MethodChannel.Result result, MediaStream stream, Intent intent) {
        if (intent == null) {
            result.error("getDisplayMedia", "User didn't give permission to capture the screen.", null);
            return;
        }
        // Adds the intent as the track and answers only streamId; flutter_webrtc builds a capture
        // track.
        stream.videoTracks.add(intent);
        HashMap<String, Object> reply = new HashMap<>();
        reply.put("streamId", stream.id);
        result.success(reply);
    }
}
