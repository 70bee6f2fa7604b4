package app.call

import common.SessionIds
import java.util.function.Consumer
import kotlinx.coroutines.channels.SendChannel

suspend fun sessionStarter(
    session: CallSession,
    callId: Int,
    callback: Consumer<Boolean>
) {
    try {
        common.Constants.TAG
        val sessionId = SessionIds.allocate(callId)
        // The allocated id is stored on the session before the emitter and onConnect are handed
        // the same id.
        session.sessionId = sessionId
        (session.emitter.p as SendChannel<Int>).trySend(sessionId)
        session.onConnect(sessionId)
        // Success is reported before ACTIVE is emitted. An exception from allocation through emit
        // goes to handleFailure instead.
        callback.accept(true)
        session.state.emit(app.call.CallState.ACTIVE)
    } catch (e: Exception) {
        session.handleFailure(callback, e)
    }
}
