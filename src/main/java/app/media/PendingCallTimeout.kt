/*
 * Suspends while HollowOsCall.runCall runs the session in the given scope.
 */
package app.media

import kotlinx.coroutines.CoroutineScope

suspend fun pendingCallTimeout(session: CallSession, scope: CoroutineScope) {
    HollowOsCall.runCall(session, scope)
}
