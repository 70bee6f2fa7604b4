package app.telecom.session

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
    // Suspends until action completes; the result stays in holder for the caller.
    holder.element = action.await()
    if (holder.element is CallAddError) {
        // Complete onError before throwing so anything awaiting it is not left suspended.
        onError?.complete(Unit)
        val code = (holder.element as CallAddError).code
        // Known error codes pass through; anything else is reported as 1
        throw CallAddException(
            when (code) {
                // For example, code 4 throws with 4, while code 9 throws with 1.
                2 -> 2
                3 -> 3
                4 -> 4
                5 -> 5
                6 -> 6
                else -> 1
            },
        )
    }
}
