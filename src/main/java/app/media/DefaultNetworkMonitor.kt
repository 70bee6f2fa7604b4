/*
 * Follows the default network through connectivity callbacks and calls the listener when the
 * tracked network changes or becomes validated. The current network and its validation flag
 * suppress repeated notifications. Every notification is posted to the main looper, so the
 * listener runs on the main thread whichever thread delivers the callback.
 */
package app.media

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fenreren.hollow.MainActivity

class DefaultNetworkMonitor(
  activity: MainActivity,
  private val listener: TriggerListener,
) : ConnectivityManager.NetworkCallback() {
  private var currentNetwork: Network? = null
  private var currentValidated = false
  private val connectivityManager =
    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  private val mainHandler = Handler(Looper.getMainLooper())

  private fun notifyListener(reason: String) {
    Log.i("HollowRelayTriggers", "default network $reason")
    mainHandler.post {
      listener.onTrigger()
    }
  }

  override fun onAvailable(network: Network) {
    if (network == currentNetwork) return
    currentNetwork = network
    currentValidated = false
    notifyListener("available")
  }

  override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
    val validated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    // An update for a network that isn't tracked adopts it with its real validation state and
    // notifies once.
    if (network != currentNetwork) {
      currentNetwork = network
      currentValidated = validated
      notifyListener("capabilities")
    } else {
      if (validated && !currentValidated) {
        notifyListener("validated")
      }
      currentValidated = validated
    }
  }

  /**
   * Loss clears the state without notifying; the next available or capabilities callback for any
   * network then notifies.
   */
  override fun onLost(network: Network) {
    if (network != currentNetwork) return
    currentNetwork = null
    currentValidated = false
  }
}
