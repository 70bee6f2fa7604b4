package app.media

import kotlinx.coroutines.CoroutineScope as W_2

/**
 * Runs the whole call through HollowOsCall with the caller's scope.
 */
suspend fun pendingCallTimeout(session: CallSession, scope: W_2) {
    HollowOsCall.runCall(session, scope)
}
