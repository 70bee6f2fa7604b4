/*
 * Suspends the caller until awaitCallState on the given CallControl returns.
 */
package app.media

import app.call.CallControl

suspend fun callStateAwaiter(callback: CallControl) {
    callback.awaitCallState()
}
