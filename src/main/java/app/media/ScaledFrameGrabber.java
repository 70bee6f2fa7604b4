package app.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public abstract class ScaledFrameGrabber {
    /**
     * Needs API 27. Option 3 is OPTION_CLOSEST, the frame nearest to timeUs.
     */
    public static Bitmap getScaledFrame(MediaMetadataRetriever mediaMetadataRetriever, long timeUs, int width, int height) {
        return mediaMetadataRetriever.getScaledFrameAtTime(timeUs, 3, width, height);
    }
}
