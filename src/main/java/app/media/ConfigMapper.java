/*
 * One Function1 that picks among several small mappings by the kind fixed at construction: a
 * recording silence label, a fresh set, earpiece and null tests, dispatcher filtering and a
 * Boolean consumer that returns Unit.
 */
package app.media;

import android.media.AudioRecordingConfiguration;
import android.telecom.CallEndpoint;

import androidx.core.telecom.CallEndpointCompat;

import java.util.LinkedHashSet;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineDispatcher;

import org.unifiedpush.android.connector.internal.LinkActivity;

public final class ConfigMapper implements Function1 {
    public final int kind;

    public ConfigMapper(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Kind values outside 0 to 5 all take the default branch.
        switch (this.kind) {
            case 0:
                return ((AudioRecordingConfiguration) obj).isClientSilenced() ? "silenced" : "live";
            case 1:
                Intrinsics.checkNotNullParameter((Integer) obj, "it");
                // The integer key is only null-checked; each call returns a new, empty,
                // insertion-ordered set.
                return new LinkedHashSet();
            case 2: {
                CallEndpointCompat endpoint = (CallEndpointCompat) obj;
                Intrinsics.checkNotNullParameter(endpoint, "it");
                // Kinds 2 and 3 apply the same test, true only for earpiece endpoints.
                return endpoint.type == CallEndpoint.TYPE_EARPIECE;
            }
            case 3: {
                CallEndpointCompat endpoint = (CallEndpointCompat) obj;
                Intrinsics.checkNotNullParameter(endpoint, "it");
                return endpoint.type == CallEndpoint.TYPE_EARPIECE;
            }
            case 4:
                // True for null input and false for anything else.
                return obj == null;
            case 5:
                CoroutineContext.Element element = (CoroutineContext.Element) obj;
                // Any other element type maps to null rather than throwing.
                if (element instanceof CoroutineDispatcher) {
                    return element;
                }
                return null;
            default:
                // A non-Boolean argument fails this cast; otherwise the result is always Unit.
                Boolean bool = (Boolean) obj;
                Function1 callback = LinkActivity.callback;
                return Unit.INSTANCE;
        }
    }
}
