/*
 * Opens the video at path and runs ThumbnailEncoder for timeMs, with size as the maximum height,
 * returning the metadata-and-JPEG map or null; a null path throws.
 */
package app.media;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailFetchTask implements Function0 {
    public final String path;
    public final int size;
    public final long timeMs;

    public ThumbnailFetchTask(long timeMs, String path, int size) {
        this.path = path;
        this.timeMs = timeMs;
        this.size = size;
    }

    @Override
    public final Object invoke() {
        String path = this.path;
        Intrinsics.checkNotNull(path);
        return VideoThumbnails.withRetriever(path, new ThumbnailEncoder(this.timeMs, this.size));
    }
}
