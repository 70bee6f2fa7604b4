/*
 * A function object holding one session's sources; invoking it unregisters the relay and, if
 * present, the Bluetooth source.
 */
package app.telecom.session

import app.call.BluetoothFallback
import app.call.EventRelay

/** Closes the endpoint sources of one callSessionSetup when its producer closes. */
class SessionBridge(
    private val bluetooth: BluetoothFallback?,
    private val relay: EventRelay,
    val id: Int,
) : () -> Unit {
    override fun invoke() {
        bluetooth?.close()
        relay.close()
    }
}
