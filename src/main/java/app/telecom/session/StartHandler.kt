/*
 * Gives a call's emitter a buffered channel of answer ids; a sender suspends once capacity ids
 * wait unread.
 */
package app.telecom.session

import kotlinx.coroutines.channels.Channel

/** A call's emitter (CallSession.emitter): answers carries the id of each answer, up to capacity unread. */
class StartHandler(capacity: Int) {
    val answers = Channel<Int>(capacity)
}
