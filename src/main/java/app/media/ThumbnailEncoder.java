package app.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Returns metadata plus a JPEG frame, or null when no frame is extracted or compression fails.
 */
public final class ThumbnailEncoder implements kotlin.jvm.functions.Function1 {
    public final long timeMs;
    public final int maxHeight;

    public ThumbnailEncoder(long timeMs, int maxHeight) {
        this.timeMs = timeMs;
        this.maxHeight = maxHeight;
    }

    @Override
    public final Object invoke(Object obj) {
        MediaMetadataRetriever mediaMetadataRetriever = (MediaMetadataRetriever) obj;
        Map map = VideoThumbnails.readMetadata(mediaMetadataRetriever);
        int maxHeight = this.maxHeight;
        // The box is twice as wide as tall. For example, maxHeight 120 allows up to 240x120.
        Bitmap extractFrame = VideoThumbnails.extractFrame(mediaMetadataRetriever, this.timeMs, maxHeight * 2, maxHeight);
        if (extractFrame == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        boolean compress = extractFrame.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        // Recycled before the check, so native memory is freed on both the success and failure
        // paths.
        extractFrame.recycle();
        if (!compress) {
            return null;
        }
        map.put("image", byteArrayOutputStream.toByteArray());
        return map;
    }
}
