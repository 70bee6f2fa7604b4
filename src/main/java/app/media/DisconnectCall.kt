/*
 * Disconnects the call through CallControl with a LOCAL DisconnectCause, suspending meanwhile.
 */
package app.media

import android.telecom.DisconnectCause
import app.call.CallControl

suspend fun disconnectCall(callback: CallControl) {
    callback.disconnect(DisconnectCause(DisconnectCause.LOCAL))
}
