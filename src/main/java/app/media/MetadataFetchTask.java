package app.media;

import java.util.ArrayList;
import java.util.Map;

public final class MetadataFetchTask implements H4.a_2 {
    public final ArrayList args;
    public final String path;

    public MetadataFetchTask(String path, ArrayList args) {
        this.path = path;
        this.args = args;
    }

    @Override
    public final Object b() {
        String path = this.path;
        I4.h_2.b(path);
        // withRetriever releases the retriever whether TaskDispatcher returns or throws.
        return (Map) VideoThumbnails.withRetriever(path, new TaskDispatcher(this.args, 1));
    }
}
