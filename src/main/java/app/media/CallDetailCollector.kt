/*
 * Collects the control's detail flow into an AudioRouteHandler for this call built with index 1,
 * suspending until collection ends.
 */
package app.media

import app.call.CallControl
import kotlinx.coroutines.CoroutineScope

class CallDetailCollector(
  private val control: CallControl,
  private val call: CallSession,
) {

  suspend operator fun invoke(scope: CoroutineScope) {
    when (control.mode) {
      0 -> control.detailFlow.collect(AudioRouteHandler(call, 1))
      else -> control.detailFlow.collect(AudioRouteHandler(call, 1))
    }
  }
}
