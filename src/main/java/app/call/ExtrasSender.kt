package app.call

import android.os.Bundle

suspend fun extrasSender(
    session: CallSession,
    name: String,
    extras: Bundle
) {
    val tele = session.telecomSession
    // Exceptions from sendEvent are not caught here and reach the caller.
    tele.sendEvent(name, extras)
}
