/*
 * Deactivates the session, reports success through the callback, then emits INACTIVE; exceptions
 * go to handleFailure.
 */
package app.call

import java.util.function.Consumer

suspend fun deactivateCall(
    session: CallSession,
    callback: Consumer<Boolean>
) {
    try {
        session.onDeactivate()
        callback.accept(true)
        session.state.emit(CallState.INACTIVE)
    } catch (e: Exception) {
        session.handleFailure(callback, e)
    }
}
