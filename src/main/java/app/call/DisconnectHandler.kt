package app.call

import java.util.function.Consumer

suspend fun disconnectHandler(
    session: CallSession,
    cause: android.telecom.DisconnectCause,
    callback: Consumer<Boolean>
) {
    try {
        session.onDisconnect(cause)
        callback.accept(true)
        session.state.emit(CallState.DISCONNECTED)
    } catch (e: Exception) {
        // On failure the caller still gets false before the exception propagates. The finally
        // block completes disconnectSignal either way.
        callback.accept(false)
        throw e
    } finally {
        // Signal that disconnect handling is over, whether it succeeded or not
        session.disconnectSignal.complete(Unit)
    }
}
