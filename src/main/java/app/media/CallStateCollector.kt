/*
 * Collects the control's state flow into an AudioRouteHandler for this call built with index 0,
 * suspending until collection ends.
 */
package app.media

import app.call.CallControl
import kotlinx.coroutines.CoroutineScope

class CallStateCollector(
  private val control: CallControl,
  private val call: CallSession,
) {

  suspend operator fun invoke(scope: CoroutineScope) {
    when (control.mode) {
      0 -> control.stateFlow.collect(AudioRouteHandler(call, 0))
      else -> control.stateFlow.collect(AudioRouteHandler(call, 0))
    }
  }
}
