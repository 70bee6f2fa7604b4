/*
 * Allocates an id for callId, stores it on the session and sends it to emitter answers before
 * onConnect; then reports success and emits ACTIVE.
 */
package app.call

import common.SessionIds
import java.util.function.Consumer

suspend fun sessionStarter(
    session: CallSession,
    callId: Int,
    callback: Consumer<Boolean>
) {
    try {
        val sessionId = SessionIds.allocate(callId)
        session.sessionId = sessionId
        session.emitter.answers.trySend(sessionId)
        session.onConnect(sessionId)
        callback.accept(true)
        session.state.emit(CallState.ACTIVE)
    } catch (e: Exception) {
        session.handleFailure(callback, e)
    }
}
