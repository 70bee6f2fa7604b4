/*
 * Collects the control's metrics flow into an AudioRouteHandler for this call built with index 2,
 * suspending until collection ends.
 */
package app.media

import app.call.CallControl
import kotlinx.coroutines.CoroutineScope

class CallMetricsCollector(
  private val control: CallControl,
  private val call: CallSession,
) {

  suspend operator fun invoke(scope: CoroutineScope) {
    when (control.mode) {
      0 -> control.metricsFlow.collect(AudioRouteHandler(call, 2))
      else -> control.metricsFlow.collect(AudioRouteHandler(call, 2))
    }
  }
}
