// Stand-in for WebRTC's MediaStream: its id and the video tracks added to it.
package org.webrtc;

import java.util.ArrayList;

public final class MediaStream {
    public final String id;
    public final ArrayList<Object> videoTracks = new ArrayList<>();

    /**
     * WebRTC's takes a native stream handle and reads the id from it.
     */
    public MediaStream(String id) {
        this.id = id;
    }
}
