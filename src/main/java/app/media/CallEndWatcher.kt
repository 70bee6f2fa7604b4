/*
 * Suspends until the control reports the end of the call; on a SessionEnded result, calls setHeld
 * with false only if this session is still the active call.
 */
package app.media

import app.call.CallControl
import app.telecom.session.SessionEnded
import kotlinx.coroutines.CoroutineScope

class CallEndWatcher(
  private val control: CallControl,
  private val call: CallSession,
) {

  suspend operator fun invoke(scope: CoroutineScope) {
    val result = control.awaitEnd()
    if (result is SessionEnded) {
      if (HollowOsCall.activeCall === call) {
        HollowOsCall.setHeld(call, false)
      }
    }
  }
}
