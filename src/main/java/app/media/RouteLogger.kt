package app.media

import E.e_2 as CallSessionSetup
import android.util.Log
import app.call.CallControl
import app.call.DirectRouteOpener
import app.call.SuspendingRouteOpener
import app.media.AudioDeviceType as CallRoute
import app.telecom.session.SessionResult
import kotlinx.coroutines.CoroutineScope

class RouteLogger(
  private val control: CallControl,
  private val setup: CallSessionSetup,
  private val routeName: String,
  private val route: CallRoute,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // Mode 0 suspends on the router, and any other mode opens directly; each mode needs the
    // matching router type.
    val signal = when (control.mode) {
      0 -> (control.router as SuspendingRouteOpener).open(setup)
      else -> (control.router as DirectRouteOpener).openNow(setup)
    }
    val state = signal as SessionResult
    // Only the result's class name is logged.
    Log.i("HollowOsCall", "route $routeName -> ${route.label}: ${state::class.java.simpleName}")
  }
}
