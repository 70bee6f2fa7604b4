package app.media

import app.telecom.session.SessionHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first

/**
 * first() cancels the openSession producer after one value and throws NoSuchElementException if
 * none arrives.
 */
class CallFlowProducer(
  private val source: SessionHost,
) {

  // Builds a buffered channel flow from the router and waits for its first value.
  suspend operator fun invoke(scope: CoroutineScope): Any? =
    channelFlow { source.openSession(this) }.first()
}
