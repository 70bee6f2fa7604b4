/*
 * Waits 2000 ms, then moves a session still active and TELECOM_PENDING to FALLBACK via
 * fallbackCall.
 */
package app.media

suspend fun pendingTimeoutCheck(session: CallSession) {
    kotlinx.coroutines.delay(2000L)
    if (HollowOsCall.activeCall == session && session.state == AudioRouteState.TELECOM_PENDING) {
        session.state = AudioRouteState.FALLBACK
        HollowOsCall.fallbackCall(session, "not added in 2000 ms")
    }
}
