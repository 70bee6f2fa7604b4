// Stand-in for the UnifiedPush connector's LinkActivity: callback waits for the link's outcome (none set here).
package org.unifiedpush.android.connector.internal;

import kotlin.jvm.functions.Function1;

public final class LinkActivity {
    public static Function1 callback;
}
