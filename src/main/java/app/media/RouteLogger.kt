/*
 * Opens a call endpoint through the control's router and logs the route name, the route label and
 * the result's class name. Mode 0 calls open; any other mode requires the router to be a
 * DirectRouteOpener, or the cast throws.
 */
package app.media

import android.util.Log
import androidx.core.telecom.CallEndpointCompat
import app.call.CallControl
import app.call.DirectRouteOpener
import kotlinx.coroutines.CoroutineScope

class RouteLogger(
  private val control: CallControl,
  private val endpoint: CallEndpointCompat,
  private val routeName: String,
  private val route: AudioDeviceType,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    val result = when (control.mode) {
      0 -> control.router.open(endpoint)
      else -> (control.router as DirectRouteOpener).openNow(endpoint)
    }
    Log.i("HollowOsCall", "route $routeName -> ${route.label}: ${result::class.java.simpleName}")
  }
}
