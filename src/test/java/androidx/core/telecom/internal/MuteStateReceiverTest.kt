/*
 * Checks that MuteStateReceiver reports the microphone mute state only for the mic-mute broadcast.
 */
package androidx.core.telecom.internal

import android.content.Intent
import android.media.AudioManager
import app.call.MuteStateCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MuteStateReceiverTest {
  @Test fun onlyTheMicMuteActionIsPassedOn() {
    val app = RuntimeEnvironment.getApplication()
    val seen = ArrayList<Boolean>()
    val receiver = MuteStateReceiver()
    // This broadcast arrives before any listener is set, so it must be dropped without a crash and
    // is never recorded.
    receiver.onReceive(app, Intent(AudioManager.ACTION_MICROPHONE_MUTE_CHANGED))
    receiver.muteListener = object : MuteStateCallback {
      override fun onMuteStateChanged(isMuted: Boolean) { seen += isMuted }
    }
    // The intents carry no extras, so the true that reaches the listener can only come from this
    // AudioManager state.
    app.getSystemService(AudioManager::class.java)!!.isMicrophoneMute = true
    // Neither a speakerphone broadcast nor a null intent may reach the listener; only the last
    // broadcast adds the one expected true.
    receiver.onReceive(app, Intent(AudioManager.ACTION_SPEAKERPHONE_STATE_CHANGED))
    receiver.onReceive(app, null)
    receiver.onReceive(app, Intent(AudioManager.ACTION_MICROPHONE_MUTE_CHANGED))
    assertEquals(listOf(true), seen)
  }
}
