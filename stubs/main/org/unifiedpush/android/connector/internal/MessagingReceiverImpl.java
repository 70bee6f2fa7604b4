// Stand-in for the UnifiedPush connector's messaging receiver: handleIntent(...) takes in a received intent, then finishes the broadcast.
package org.unifiedpush.android.connector.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class MessagingReceiverImpl {
    public final ArrayList<Intent> received = new ArrayList<>();

    public static void handleIntent(MessagingReceiverImpl impl, Context context, Intent intent, BroadcastReceiver.PendingResult pendingResult) {
        impl.received.add(intent);
        pendingResult.finish();
    }
}
