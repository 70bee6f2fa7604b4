package app.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Shared thread pools and a main-looper handler for thumbnail work. Results are posted to the main
 * thread.
 */
public abstract class VideoThumbnails {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Bitmap extractFrame(MediaMetadataRetriever mediaMetadataRetriever, long timeMs, int maxWidth, int maxHeight) {
        // The retriever takes microseconds, so 1500 ms becomes 1500000 µs.
        long timeUs = timeMs * 1000;
        // Scaled extraction exists from API 27. Older versions scale by hand below.
        if (Build.VERSION.SDK_INT >= 27) {
            return ScaledFrameGrabber.getScaledFrame(mediaMetadataRetriever, timeUs, maxWidth, maxHeight);
        }
        Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(timeUs, 3);
        if (frameAtTime == null) {
            return null;
        }
        // The smaller ratio keeps the aspect ratio inside the box. For example, 960x240 into
        // 240x120 gives min(0.25, 0.5) = 0.25, so 240x60.
        float min = Math.min((float) maxWidth / frameAtTime.getWidth(), (float) maxHeight / frameAtTime.getHeight());
        // Frames already inside the box are never upscaled.
        if (min >= 1.0f) {
            return frameAtTime;
        }
        // Each side is at least 1 pixel, because createScaledBitmap rejects a zero size.
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(frameAtTime, Math.max(1, (int) (frameAtTime.getWidth() * min)), Math.max(1, (int) (frameAtTime.getHeight() * min)), true);
        // createScaledBitmap can return the source itself. Recycling it then would destroy the
        // result.
        if (createScaledBitmap != frameAtTime) {
            frameAtTime.recycle();
        }
        return createScaledBitmap;
    }

    public static LinkedHashMap readMetadata(MediaMetadataRetriever mediaMetadataRetriever) {
        long width = readLongMetadata(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        long height = readLongMetadata(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        boolean rotated = readLongMetadata(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) % 180 != 0;
        kotlin.Pair[] pairs = new kotlin.Pair[3];
        pairs[0] = new kotlin.Pair("durationMs", Long.valueOf(readLongMetadata(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_DURATION)));
        // Width and height are swapped for videos rotated by 90 or 270 degrees.
        pairs[1] = new kotlin.Pair("width", Long.valueOf(rotated ? height : width));
        pairs[2] = new kotlin.Pair("height", Long.valueOf(rotated ? width : height));
        // LinkedHashMap keeps the keys in the order durationMs, width, height.
        LinkedHashMap linkedHashMap = new LinkedHashMap(kotlin.collections.MapsKt.mapCapacity(pairs.length));
        kotlin.collections.MapsKt.putAll(linkedHashMap, pairs);
        return linkedHashMap;
    }

    public static final long readLongMetadata(MediaMetadataRetriever mediaMetadataRetriever, int key) {
        String extractMetadata = mediaMetadataRetriever.extractMetadata(key);
        if (extractMetadata != null) {
            Long value = kotlin.text.StringsKt.toLongOrNull(extractMetadata);
            if (value != null) {
                return value.longValue();
            }
        }
        // Missing or non-numeric metadata reads as 0.
        return 0L;
    }

    /**
     * Opens path, runs action on the retriever, and always releases the retriever. Failures
     * propagate unwrapped.
     */
    public static Object withRetriever(String path, kotlin.jvm.functions.Function1 action) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            try {
                mediaMetadataRetriever.setDataSource(fileInputStream.getFD());
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    kotlin.io.CloseableKt.closeFinally(fileInputStream, th);
                    throw th2;
                }
            }
            // Closing here is allowed because setDataSource has already taken the descriptor.
            fileInputStream.close();
            Object result = action.invoke(mediaMetadataRetriever);
            try {
                // Release failures are ignored, so they cannot replace the result or the original
                // error.
                mediaMetadataRetriever.release();
            } catch (Exception unused) {
            }
            return result;
        } catch (Throwable th3) {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception unused2) {
            }
            // Checked exceptions pass through as they are, without wrapping.
            throw VideoThumbnails.<RuntimeException>rethrow(th3);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
