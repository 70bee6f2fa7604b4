package app.media;

import java.util.Map;

public final class ThumbnailFetchTask implements kotlin.jvm.functions.Function0 {
    public final String path;
    public final int size;
    public final long timeMs;

    /**
     * Argument order differs from field order: timeMs comes first.
     */
    public ThumbnailFetchTask(long timeMs, String path, int size) {
        this.path = path;
        this.timeMs = timeMs;
        this.size = size;
    }

    @Override
    public final Object invoke() {
        String path = this.path;
        kotlin.jvm.internal.Intrinsics.checkNotNull(path);
        // size becomes the frame's maximum height. The width may be up to twice that.
        return (Map) VideoThumbnails.withRetriever(path, new ThumbnailEncoder(this.timeMs, this.size));
    }
}
