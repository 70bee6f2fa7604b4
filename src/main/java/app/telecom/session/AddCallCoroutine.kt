/*
 * Suspends until the deferred action completes and stores its result in the shared holder. A
 * CallAddError result is turned into a CallAddException, and any other result simply returns,
 * leaving the value in holder for the caller to read. onError is completed before the throw, so
 * anything waiting on it is released even though this coroutine fails.
 */
package app.telecom.session

import android.telecom.CallException
import android.util.Log
import app.call.CallAddError
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

suspend fun addCallCoroutine(
    scope: CoroutineScope,
    holder: Ref.ObjectRef<Any?>,
    action: CompletableDeferred<Any?>,
    onError: CompletableDeferred<Unit>?,
) {
    Log.i(
        SessionHost.TAG,
        "addCall: pausing [${scope.coroutineContext}] execution until the CallControl or Connection is ready",
    )
    // The result is written to holder before the error check, so it is visible to the caller in
    // both outcomes.
    holder.element = action.await()
    if (holder.element is CallAddError) {
        // onError may be null; then only the thrown exception reports the failure.
        onError?.complete(Unit)
        val code = (holder.element as CallAddError).code
        // Known error codes pass through; anything else is reported as CODE_ERROR_UNKNOWN.
        throw CallAddException(
            when (code) {
                CallException.CODE_CANNOT_HOLD_CURRENT_ACTIVE_CALL -> CallException.CODE_CANNOT_HOLD_CURRENT_ACTIVE_CALL
                CallException.CODE_CALL_IS_NOT_BEING_TRACKED -> CallException.CODE_CALL_IS_NOT_BEING_TRACKED
                CallException.CODE_CALL_CANNOT_BE_SET_TO_ACTIVE -> CallException.CODE_CALL_CANNOT_BE_SET_TO_ACTIVE
                CallException.CODE_CALL_NOT_PERMITTED_AT_PRESENT_TIME -> CallException.CODE_CALL_NOT_PERMITTED_AT_PRESENT_TIME
                CallException.CODE_OPERATION_TIMED_OUT -> CallException.CODE_OPERATION_TIMED_OUT
                else -> CallException.CODE_ERROR_UNKNOWN
            },
        )
    }
}
