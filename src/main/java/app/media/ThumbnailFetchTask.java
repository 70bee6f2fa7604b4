package app.media;

import java.util.Map;

public final class ThumbnailFetchTask implements H4.a_2 {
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
    public final Object b() {
        String path = this.path;
        I4.h_2.b(path);
        // size becomes the frame's maximum height. The width may be up to twice that.
        return (Map) VideoThumbnails.withRetriever(path, new ThumbnailEncoder(this.timeMs, this.size));
    }
}
