package app.media

import kotlinx.coroutines.CompletableDeferred

// The reply TaskDispatcher kind 3 completes with a call's outcome.
typealias CompletableCall = CompletableDeferred<Any?>
