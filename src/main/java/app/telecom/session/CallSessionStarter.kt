package app.telecom.session

import app.media.CallStartContinuation
import app.media.DisconnectContinuation
import app.media.SetActiveContinuation
import app.media.TaskDispatcher

suspend fun callSessionStarter(
    host: SessionHost,
    spec: CallSpec,
    start: CallStartContinuation,
    disconnect: DisconnectContinuation,
    setActiveFirst: SetActiveContinuation,
    setActiveSecond: SetActiveContinuation,
    dispatcher: TaskDispatcher,
) {
    val stream = T4.q.a(7)
    val handler = StartHandler(3)
    // Argument order matters: setActiveFirst precedes setActiveSecond, and the stream and handler
    // are built here on each call.
    host.start(spec, start, disconnect, setActiveFirst, setActiveSecond, stream, handler, dispatcher)
}
