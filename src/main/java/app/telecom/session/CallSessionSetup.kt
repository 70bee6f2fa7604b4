/*
 * Builds a call-set stream from a fresh id and an unbounded channel of add/remove changes. A
 * consumer coroutine applies the changes to the holder's set and sends each changed snapshot into
 * the producer scope. An EventRelay, and a BluetoothFallback when Bluetooth permission is held,
 * both receive the channel and id. The scope then suspends in awaitClose with a SessionBridge
 * built over both.
 */
package app.telecom.session

import android.content.pm.PackageManager
import android.os.Build
import app.call.BluetoothFallback
import app.call.CallIds
import app.call.CallSetAdd
import app.call.CallSetChange
import app.call.CallSetRemove
import app.call.EventRelay
import holder.CallStateHolder
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import permission.PermissionUtil

suspend fun callSessionSetup(host: SessionHost, scope: ProducerScope<List<Any?>>) {
    val id = CallIds.next()
    val channel: Channel<CallSetChange> =
        Channel(Channel.UNLIMITED)
    val holder = CallStateHolder(2)
    // Applies every add/remove to the shared set and emits a snapshot whenever it changed
    scope.launch {
        val callSet = holder.value
        for (change in channel) {
            val changed = when (change) {
                is CallSetAdd -> {
                    callSet.addAll(change.items)
                }
                is CallSetRemove -> {
                    callSet.removeAll(change.items.toSet())
                }
            }
            // Only changes that altered the set are emitted, and the sent list is a toList copy,
            // so later mutations leave it unchanged.
            if (changed) {
                val updated = callSet.toList()
                scope.send(updated)
            }
        }
    }
    val relay = EventRelay(host.context, channel, id)
    val context = host.context
    val bluetooth = if (Build.VERSION.SDK_INT >= 31) {
        if (PermissionUtil.checkPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) null
        else BluetoothFallback(context, channel, id)
    } else {
        // Below API 31 either legacy permission is enough; both must be missing to skip Bluetooth.
        if (PermissionUtil.checkPermission(context, "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED
            && PermissionUtil.checkPermission(context, "android.permission.BLUETOOTH_ADMIN") != PackageManager.PERMISSION_GRANTED
        ) null
        else BluetoothFallback(context, channel, id)
    }
    val bridge = SessionBridge(bluetooth, relay, id)
    scope.awaitClose(bridge)
}
