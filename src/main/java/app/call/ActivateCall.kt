/*
 * Activates the session, reports success through the callback, then emits ACTIVE; exceptions go to
 * handleFailure.
 */
package app.call

import java.util.function.Consumer

suspend fun activateCall(
    session: CallSession,
    callback: Consumer<Boolean>
) {
    try {
        session.onActivate()
        callback.accept(true)
        session.state.emit(CallState.ACTIVE)
    } catch (e: Exception) {
        session.handleFailure(callback, e)
    }
}
