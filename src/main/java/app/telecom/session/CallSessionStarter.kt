/*
 * Creates a new CallState MutableSharedFlow, which by default has no replay, and a StartHandler.
 * It then passes them, with the spec, the four continuations and the dispatcher, to host.start in
 * a single call.
 */
package app.telecom.session

import app.media.CallStartContinuation
import app.media.DisconnectContinuation
import app.media.SetActiveContinuation
import app.media.TaskDispatcher
import app.call.CallState
import kotlinx.coroutines.flow.MutableSharedFlow

suspend fun callSessionStarter(
    host: SessionHost,
    spec: CallSpec,
    start: CallStartContinuation,
    disconnect: DisconnectContinuation,
    setActiveFirst: SetActiveContinuation,
    setActiveSecond: SetActiveContinuation,
    dispatcher: TaskDispatcher,
) {
    val stream = MutableSharedFlow<CallState>()
    val handler = StartHandler(3)
    host.start(spec, start, disconnect, setActiveFirst, setActiveSecond, stream, handler, dispatcher)
}
