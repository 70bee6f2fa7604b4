/*
 * Endpoint sources send these on a channel: CallSetAdd for endpoints that appeared, CallSetRemove
 * for endpoints that are gone.
 */
package app.call

import androidx.core.telecom.CallEndpointCompat

/** One change to the set of starting endpoints. */
sealed class CallSetChange

class CallSetAdd(val items: List<CallEndpointCompat>) : CallSetChange()

class CallSetRemove(val items: List<CallEndpointCompat>) : CallSetChange()
