/*
 * Gives the app a view of one added call's CallSession. The three flows drop the session's
 * starting nulls, so a collector sees nothing until Telecom or the state stream has set a value.
 * Requests go to the platform's CallControl through telecomRequest, which suspends until Telecom
 * answers. disconnect and awaitEnd meet at disconnectSignal, which a successful disconnect
 * completes.
 */
package app.call

import android.telecom.DisconnectCause
import androidx.core.telecom.CallEndpointCompat
import app.telecom.session.SessionEnded
import app.telecom.session.SessionResult
import app.telecom.session.SessionSucceeded
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/** The app's control of an added call; its scope lives as long as the call. */
class CallControl(scope: CoroutineScope, val session: CallSession) : CoroutineScope by scope {
  /** 0: the transactional path (the only one built). */
  val mode: Int = 0
  /** The call's current audio endpoint. */
  val stateFlow: Flow<CallEndpointCompat> get() = session.endpoint.filterNotNull()
  /** The call's available audio endpoints. */
  val detailFlow: Flow<List<CallEndpointCompat>> get() = session.endpoints.filterNotNull()
  /** The call's mute state. */
  val metricsFlow: Flow<Boolean> get() = session.muted.filterNotNull()
  /** Requests an endpoint: open(endpoint) answers a SessionResult. */
  val router: SuspendingRouteOpener = SuspendingRouteOpener(session)

  /**
   * A Telecom error answers SessionFailed and leaves disconnectSignal open, so awaitEnd keeps
   * waiting.
   */
  suspend fun disconnect(cause: DisconnectCause): SessionResult {
    // The platform takes LOCAL, REMOTE, MISSED and REJECTED only: any other cause (ERROR) ends the call as LOCAL.
    val accepted = if (cause.code in setOf(DisconnectCause.LOCAL, DisconnectCause.REMOTE, DisconnectCause.MISSED,
        DisconnectCause.REJECTED)) cause else DisconnectCause(DisconnectCause.LOCAL)
    val result = telecomRequest { executor, outcome -> session.telecomSession.disconnect(accepted, executor, outcome) }
    // Telecom reports no disconnect the app asked for: the call ends here.
    if (result === SessionSucceeded) session.disconnectSignal.complete(Unit)
    return result
  }

  /** Suspends until the call is active in Telecom. */
  suspend fun awaitCallState() {
    // first returns at once if callState already holds ACTIVE, because a StateFlow hands its
    // current value to each new collector.
    session.callState.first { it == CallState.ACTIVE }
  }

  /** Suspends until the call is disconnected; then answers SessionEnded. */
  suspend fun awaitEnd(): SessionResult {
    session.disconnectSignal.await()
    return SessionEnded
  }
}
