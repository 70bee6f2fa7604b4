/*
 * Turns taps on the call notification's actions into events sent through HollowOsCall, and
 * re-posts the call notification when it is swiped away during a call. The hang-up, mute and
 * speaker actions read the shared HollowOsCall.activeCall and send an event carrying its uuid, and
 * this receiver changes no call state itself. The dismissal action instead reads
 * HollowCallService's static state and asks the running service to post the notification again.
 */
package com.fenreren.hollow;

import app.media.CallLook;
import app.media.CallSession;
import app.media.HollowOsCall;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the broadcasts of the call notification's actions and its dismissal.
 */
public final class CallActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case "com.fenreren.hollow.call.HANG_UP": {
                // With no active call, a pending outgoing ring is ended instead; with neither, the
                // tap does nothing.
                CallSession active = HollowOsCall.activeCall;
                if (active != null) {
                    HollowOsCall.sendEvent("osEnd", MapsKt.mapOf(new Pair("uuid", active.uuid)));
                } else if (HollowOsCall.ringOutState.active) {
                    HollowOsCall.sendEvent("osRingOutEnd", null);
                }
                return;
            }

            case "com.fenreren.hollow.call.MUTE": {
                CallSession active = HollowOsCall.activeCall;
                if (active == null) return;
                // The event asks for the opposite of the current mute state, so a call with
                // muted=true sends muted=false; this receiver does not change the flag.
                HollowOsCall.sendEvent("osMute", MapsKt.mapOf(new Pair[]{
                        new Pair("uuid", active.uuid),
                        new Pair("muted", !active.flags.muted)
                }));
                return;
            }

            case "com.fenreren.hollow.call.SPEAKER": {
                CallSession active = HollowOsCall.activeCall;
                if (active == null) return;
                // Same toggle as mute: speakerphone on sends speaker=false.
                HollowOsCall.sendEvent("osSpeaker", MapsKt.mapOf(new Pair[]{
                        new Pair("uuid", active.uuid),
                        new Pair("speaker", !active.speakerphone)
                }));
                return;
            }

            case "com.fenreren.hollow.call.DISMISSED": {
                HollowCallService service = HollowCallService.instance;
                if (service == null) return;

                CallLook active = HollowCallService.activeCall;

                // The notification is re-posted only while the service is in the foreground
                // (foregroundTypes nonzero) and a call is in progress; otherwise the dismissal
                // stands.
                if (active != null && HollowCallService.foregroundTypes != 0) {
                    Log.i("HollowOsCall", "call notification dismissed: posted again");
                    HollowCallService.updateNotification(service, active);
                }
                return;
            }

            default:
                return;
        }
    }
}
