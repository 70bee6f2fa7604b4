/*
 * Maps the reason to a DisconnectCause code ("remote" gives REMOTE, "failed" gives ERROR, anything
 * else LOCAL). It then asks a non-null CallControl to disconnect, logging instead of rethrowing
 * any failure.
 */
package app.media

import android.telecom.DisconnectCause
import android.util.Log
import app.call.CallControl

suspend fun disconnectCallWithReason(callback: CallControl?, reason: String, session: CallSession) {
    if (callback != null) {
        val code = when (reason) {
            "remote" -> DisconnectCause.REMOTE
            "failed" -> DisconnectCause.ERROR
            else -> DisconnectCause.LOCAL
        }
        try {
            callback.disconnect(DisconnectCause(code))
        } catch (e: Exception) {
            Log.w("HollowOsCall", "disconnect failed: $e")
        }
    }
    // Runs even when callback is null or disconnect threw, so the session job is always cancelled.
    session.job?.cancel(null)
}
