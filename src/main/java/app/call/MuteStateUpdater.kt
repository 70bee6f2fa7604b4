/*
 * Emits GLOBAL_MUTED for true, GLOBAL_UNMUTE for false, into session state.
 */
package app.call

suspend fun muteStateUpdater(
    muted: Boolean,
    session: CallSession
) {
    if (muted) {
        session.state.emit(CallState.GLOBAL_MUTED)
    } else {
        session.state.emit(CallState.GLOBAL_UNMUTE)
    }
}
