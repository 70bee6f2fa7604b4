/*
 * Maps audio devices to Telecom endpoint types and reports changes to that set on a channel,
 * keeping the endpoint made for each type. Registering in init makes AudioManager report the
 * devices already present through onAudioDevicesAdded. close unregisters, and SessionBridge calls
 * it. The default relay skips Bluetooth devices and a BluetoothFallback takes only Bluetooth ones,
 * so the two together cover every mapped type.
 */
package app.call

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.ParcelUuid
import android.telecom.CallEndpoint
import androidx.core.telecom.CallEndpointCompat
import java.util.UUID
import kotlinx.coroutines.channels.SendChannel

/**
 * Sends the call endpoints of the audio devices (Bluetooth ones only when bluetooth is set) to
 * channel as they come and go, one endpoint per type; registered until close().
 */
open class EventRelay(
    context: Context,
    private val channel: SendChannel<CallSetChange>,
    private val id: Int,
    private val bluetooth: Boolean = false,
) : AudioDeviceCallback() {
    private val audioManager = context.getSystemService(AudioManager::class.java)!!
    /**
     * Keyed by endpoint type, so a second device of the same type gets the endpoint already made,
     * with the same name and identifier.
     */
    private val endpoints = HashMap<Int, CallEndpointCompat>()

    init {
        // The devices present now arrive through onAudioDevicesAdded.
        audioManager.registerAudioDeviceCallback(this, null)
    }

    private fun typeOf(device: AudioDeviceInfo): Int {
        val type = when (device.type) {
            AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> CallEndpoint.TYPE_EARPIECE
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLE_HEADSET -> CallEndpoint.TYPE_BLUETOOTH
            AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_USB_HEADSET -> CallEndpoint.TYPE_WIRED_HEADSET
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> CallEndpoint.TYPE_SPEAKER
            else -> return 0
        }
        // Keeps the Bluetooth type only when bluetooth is set, and every other type only when it
        // is not; for example, a speaker seen by a BluetoothFallback gives 0.
        return if ((type == CallEndpoint.TYPE_BLUETOOTH) == bluetooth) type else 0
    }

    override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
        val added = addedDevices.filter { typeOf(it) != 0 }.map { device ->
            val type = typeOf(device)
            // The identifier is the same for a type throughout this session.
            endpoints.getOrPut(type) { CallEndpointCompat(device.productName, type, ParcelUuid(UUID(id.toLong(), type.toLong()))) }
        }
        // trySend never suspends inside this callback; a change the channel cannot take now is
        // dropped.
        if (added.isNotEmpty()) channel.trySend(CallSetAdd(added))
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>) {
        // A device whose type maps to 0, or whose type was never added, finds no entry and
        // contributes nothing.
        val removed = removedDevices.mapNotNull { endpoints.remove(typeOf(it)) }
        if (removed.isNotEmpty()) channel.trySend(CallSetRemove(removed))
    }

    fun close() {
        audioManager.unregisterAudioDeviceCallback(this)
    }
}
