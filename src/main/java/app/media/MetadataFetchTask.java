/*
 * Opens the video at path with a MediaMetadataRetriever through VideoThumbnails.withRetriever and
 * hands it to a kind-1 TaskDispatcher built from args; a null path throws.
 */
package app.media;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MetadataFetchTask implements Function0 {
    public final ArrayList args;
    public final String path;

    public MetadataFetchTask(String path, ArrayList args) {
        this.path = path;
        this.args = args;
    }

    @Override
    public final Object invoke() {
        String path = this.path;
        Intrinsics.checkNotNull(path);
        return VideoThumbnails.withRetriever(path, new TaskDispatcher(this.args, 1));
    }
}
