package app.media

import app.call.CallControl

/**
 * Same body as callStateAwaiter: suspends until awaitCallState returns.
 */
suspend fun awaitCallTask(callback: CallControl) {
    callback.awaitCallState()
}
