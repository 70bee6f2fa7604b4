/*
 * Shared helpers for reading video files. withRetriever opens a path with a
 * MediaMetadataRetriever, runs one action on it and releases the retriever whether or not the
 * action succeeds. readMetadata turns duration, size and rotation into a map. extractFrame grabs
 * the frame nearest a time and shrinks it to fit a box. A cached thread pool, a single scheduler
 * thread and a main-thread handler are kept for the tasks built on these helpers.
 */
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

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public abstract class VideoThumbnails {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Bitmap extractFrame(MediaMetadataRetriever retriever, long timeMs, int maxWidth, int maxHeight) {
        // Milliseconds become microseconds, so 2500 ms asks for the frame at 2,500,000 us.
        long timeUs = timeMs * 1000;
        // From API 27 the platform scales the frame itself; earlier versions grab the full frame
        // and scale it here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return ScaledFrameGrabber.getScaledFrame(retriever, timeUs, maxWidth, maxHeight);
        }
        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        if (frame == null) {
            return null;
        }
        // The smaller ratio fits both sides: a 1920x1080 frame in a 400x200 box gives min(0.208,
        // 0.185) = 0.185, roughly 355 by 200.
        float scale = Math.min((float) maxWidth / frame.getWidth(), (float) maxHeight / frame.getHeight());
        // Frames already inside the box are returned at their own size, never enlarged.
        if (scale >= 1.0f) {
            return frame;
        }
        // Math.max keeps each side at least one pixel for very thin frames.
        Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, (int) (frame.getWidth() * scale)), Math.max(1, (int) (frame.getHeight() * scale)), true);
        // createScaledBitmap can hand back the source bitmap itself, which must not be recycled
        // then.
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }

    public static LinkedHashMap readMetadata(MediaMetadataRetriever retriever) {
        long width = readLongMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        long height = readLongMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // A rotation of 90 or 270 sets rotated; 0, 180 or a missing value do not.
        boolean rotated = readLongMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) % 180 != 0;
        Pair[] pairs = new Pair[3];
        pairs[0] = new Pair("durationMs", Long.valueOf(readLongMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION)));
        // Width and height are swapped for videos rotated by 90 or 270 degrees.
        pairs[1] = new Pair("width", Long.valueOf(rotated ? height : width));
        pairs[2] = new Pair("height", Long.valueOf(rotated ? width : height));
        LinkedHashMap metadata = new LinkedHashMap(MapsKt.mapCapacity(pairs.length));
        MapsKt.putAll(metadata, pairs);
        return metadata;
    }

    public static final long readLongMetadata(MediaMetadataRetriever retriever, int key) {
        // Missing or non-numeric metadata reads as 0, so an unreadable duration appears as 0 in
        // the map.
        String text = retriever.extractMetadata(key);
        if (text != null) {
            Long value = StringsKt.toLongOrNull(text);
            if (value != null) {
                return value.longValue();
            }
        }
        return 0L;
    }

    public static Object withRetriever(String path, Function1 action) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            FileInputStream input = new FileInputStream(path);
            try {
                // The stream can be closed as soon as setDataSource returns; if setDataSource
                // fails, the stream is closed with that error attached and the error is rethrown.
                retriever.setDataSource(input.getFD());
            } catch (Throwable error) {
                try {
                    throw error;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(input, error);
                    throw rethrown;
                }
            }
            input.close();
            // The retriever is released after the action and before its result is returned;
            // exceptions from release are ignored.
            Object result = action.invoke(retriever);
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            return result;
        } catch (Throwable failure) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            // Any failure, checked ones included, leaves unwrapped through rethrow after the
            // retriever is released.
            throw VideoThumbnails.<RuntimeException>rethrow(failure);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
