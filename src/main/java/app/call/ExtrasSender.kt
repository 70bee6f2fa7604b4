/*
 * Forwards the named event and extras bundle to telecomSession.
 */
package app.call

import android.os.Bundle

suspend fun extrasSender(
    session: CallSession,
    name: String,
    extras: Bundle
) {
    session.telecomSession.sendEvent(name, extras)
}
