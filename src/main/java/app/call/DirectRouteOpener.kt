/*
 * Would answer a route request directly through openNow instead of suspending.
 */
package app.call

import androidx.core.telecom.CallEndpointCompat
import app.telecom.session.SessionResult

/** The route opener of a non-suspending control mode; no such mode is built (CallControl.mode is 0). */
interface DirectRouteOpener {
    fun openNow(endpoint: CallEndpointCompat): SessionResult
}
