package app.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public abstract class ScaledFrameGrabber {
    /**
     * Needs API 27. OPTION_CLOSEST takes the frame nearest to timeUs.
     */
    public static Bitmap getScaledFrame(MediaMetadataRetriever retriever, long timeUs, int width, int height) {
        return retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST, width, height);
    }
}
