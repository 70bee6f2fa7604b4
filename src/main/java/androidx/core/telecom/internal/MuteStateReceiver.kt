/*
 * listens for the system broadcast that the microphone mute changed, reads the current mute state
 * from the audio service, and hands it to whatever listener is set.
 */
package androidx.core.telecom.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import app.call.MuteStateCallback

class MuteStateReceiver : BroadcastReceiver() {
    /**
     * stays null until a caller sets it, and while it is null each mute change is dropped.
     */
    var muteListener: MuteStateCallback? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        if (AudioManager.ACTION_MICROPHONE_MUTE_CHANGED == intent?.action) {
            val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            muteListener?.onMuteStateChanged(audioManager.isMicrophoneMute)
        }
    }
}
