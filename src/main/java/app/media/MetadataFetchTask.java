package app.media;

import java.util.ArrayList;
import java.util.Map;

public final class MetadataFetchTask implements kotlin.jvm.functions.Function0 {
    public final ArrayList args;
    public final String path;

    public MetadataFetchTask(String path, ArrayList args) {
        this.path = path;
        this.args = args;
    }

    @Override
    public final Object invoke() {
        String path = this.path;
        kotlin.jvm.internal.Intrinsics.checkNotNull(path);
        // withRetriever releases the retriever whether TaskDispatcher returns or throws.
        return (Map) VideoThumbnails.withRetriever(path, new TaskDispatcher(this.args, 1));
    }
}
