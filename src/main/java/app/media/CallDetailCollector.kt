package app.media

import app.call.CallControl
import app.media.AudioRouteHandler as CallStateSink
import kotlinx.coroutines.CoroutineScope

class CallDetailCollector(
  private val control: CallControl,
  private val call: CallSession,
) {

  /**
   * Suspends until detailFlow completes or the coroutine is cancelled; each value goes to the
   * sink.
   */
  suspend operator fun invoke(scope: CoroutineScope) {
    when (control.mode) {
      0 -> control.detailFlow.collect(CallStateSink(call, 1))
      else -> control.detailFlow.collect(CallStateSink(call, 1))
    }
  }
}
