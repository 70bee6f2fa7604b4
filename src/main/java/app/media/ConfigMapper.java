package app.media;

import android.media.AudioRecordingConfiguration;

import java.util.LinkedHashSet;

import org.unifiedpush.android.connector.internal.LinkActivity;

public final class ConfigMapper implements H4.l_2 {
    public final int kind;

    public ConfigMapper(int i) {
        this.kind = i;
    }

    @Override // H4.l_2
    public final Object a(Object obj) {
        // kind picks the mapping once at construction. Kinds 2 and 3 behave identically.
        int i = this.kind;
        boolean z = false;
        switch (i) {
            case 0:
                return ((AudioRecordingConfiguration) obj).isClientSilenced() ? "silenced" : "live";
            case 1:
                I4.h_2.e((Integer) obj, "it");
                // The integer is ignored, and every call returns a new, empty set.
                return new LinkedHashSet();
            case 2:
                E.e_2 session = (E.e_2) obj;
                I4.h_2.e(session, "it");
                if (session.m == 1) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 3:
                E.e_2 session2 = (E.e_2) obj;
                I4.h_2.e(session2, "it");
                if (session2.m == 1) {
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
                z4.f_2 annotation = (z4.f_2) obj;
                // Any other annotation type maps to null rather than throwing.
                if (annotation instanceof Q4.u_2) {
                    return (Q4.u_2) annotation;
                }
                return null;
            default:
                // Every kind above 5 lands here. The input must be a Boolean or null, and the
                // result ignores it.
                Boolean bool = (Boolean) obj;
                H4.l_2 metadata = LinkActivity.m;
                return x4.h_2.a;
        }
    }
}
