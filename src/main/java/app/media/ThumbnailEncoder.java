/*
 * Given an open retriever, builds the thumbnail reply: the metadata map from readMetadata plus an
 * image entry. The image is the frame at timeMs as JPEG at quality 90, fitted into a box twice as
 * wide as maxHeight.
 */
package app.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class ThumbnailEncoder implements Function1 {
    public final long timeMs;
    public final int maxHeight;

    public ThumbnailEncoder(long timeMs, int maxHeight) {
        this.timeMs = timeMs;
        this.maxHeight = maxHeight;
    }

    @Override
    public final Object invoke(Object obj) {
        MediaMetadataRetriever retriever = (MediaMetadataRetriever) obj;
        Map map = VideoThumbnails.readMetadata(retriever);
        Bitmap frame = VideoThumbnails.extractFrame(retriever, this.timeMs, this.maxHeight * 2, this.maxHeight);
        if (frame == null) {
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        boolean compressed = frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The bitmap is recycled before the compression result is checked; a missing frame or
        // failed compression returns null rather than metadata alone.
        frame.recycle();
        if (!compressed) {
            return null;
        }
        map.put("image", jpeg.toByteArray());
        return map;
    }
}
