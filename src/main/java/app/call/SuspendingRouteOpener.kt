/*
 * Turns an endpoint request into one suspending call to requestCallEndpointChange. telecomRequest
 * wraps any platform call that takes an executor and an OutcomeReceiver, and answers
 * SessionSucceeded or SessionFailed with the CallException code.
 */
package app.call

import android.os.OutcomeReceiver
import android.telecom.CallEndpoint
import android.telecom.CallException
import androidx.core.telecom.CallEndpointCompat
import app.telecom.session.SessionFailed
import app.telecom.session.SessionResult
import app.telecom.session.SessionSucceeded
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Requests an audio endpoint for the call. */
class SuspendingRouteOpener(private val session: CallSession) {
  suspend fun open(endpoint: CallEndpointCompat): SessionResult {
    // A starting endpoint (from the audio devices) is asked for as Telecom's own endpoint of its type.
    val known = session.endpoints.value.orEmpty()
    // Picks the endpoint with the same identifier first, then Telecom's first endpoint of the same
    // type, then the given endpoint; while endpoints is still null, only the given endpoint is
    // left.
    val target = known.firstOrNull { it.identifier == endpoint.identifier } ?: known.firstOrNull { it.type == endpoint.type } ?: endpoint
    return telecomRequest { executor, outcome ->
      session.telecomSession.requestCallEndpointChange(
        CallEndpoint(target.name, target.type, target.identifier), executor, outcome)
    }
  }
}

/** Makes one request of the platform's CallControl and answers its outcome. */
internal suspend fun telecomRequest(
  request: (Executor, OutcomeReceiver<Void, CallException>) -> Unit,
): SessionResult = suspendCancellableCoroutine { done ->
  request(Executor(Runnable::run), object : OutcomeReceiver<Void, CallException> {
    // The direct executor delivers the outcome on Telecom's callback thread, and the resumed
    // caller continues on its own dispatcher.
    override fun onResult(result: Void?) = done.resume(SessionSucceeded)

    override fun onError(error: CallException) = done.resume(SessionFailed(error.code))
  })
}
