package app.call

import android.content.Context
import kotlinx.coroutines.channels.SendChannel

/** The Bluetooth endpoints' source, made only when the app may use Bluetooth. */
class BluetoothFallback(context: Context, channel: SendChannel<CallSetChange>, id: Int) :
    EventRelay(context, channel, id, true)
