package app.telecom.session

import kotlinx.coroutines.channels.Channel

/** A call's emitter (CallSession.emitter): p carries the id of each answer, up to capacity unread. */
class StartHandler(capacity: Int) {
    val p = Channel<Int>(capacity)
}
