package app.media;

import android.media.AudioRecordingConfiguration;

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

    public ConfigMapper(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // kind picks the mapping once at construction. Kinds 2 and 3 behave identically.
        int i = this.kind;
        boolean z = false;
        switch (i) {
            case 0:
                return ((AudioRecordingConfiguration) obj).isClientSilenced() ? "silenced" : "live";
            case 1:
                Intrinsics.checkNotNullParameter((Integer) obj, "it");
                // The integer is ignored, and every call returns a new, empty set.
                return new LinkedHashSet();
            case 2:
                CallEndpointCompat session = (CallEndpointCompat) obj;
                Intrinsics.checkNotNullParameter(session, "it");
                if (session.type == 1) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 3:
                CallEndpointCompat session2 = (CallEndpointCompat) obj;
                Intrinsics.checkNotNullParameter(session2, "it");
                if (session2.type == 1) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 4:
                // Maps null to true and any other value to false.
                if (obj == null) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 5:
                CoroutineContext.Element annotation = (CoroutineContext.Element) obj;
                // Any other annotation type maps to null rather than throwing.
                if (annotation instanceof CoroutineDispatcher) {
                    return (CoroutineDispatcher) annotation;
                }
                return null;
            default:
                // Every kind above 5 lands here. The input must be a Boolean or null, and the
                // result ignores it.
                Boolean bool = (Boolean) obj;
                Function1 metadata = LinkActivity.m;
                return Unit.INSTANCE;
        }
    }
}
