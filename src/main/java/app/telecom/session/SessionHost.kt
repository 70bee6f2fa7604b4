/*
 * Runs one call from registration to teardown inside a coroutineScope. It registers the account,
 * builds the attributes, creates the CallSession that takes Telecom's callbacks and the mic-mute
 * broadcast, then waits for addCallCoroutine to give back the platform's CallControl. start then
 * suspends on disconnectSignal, so the whole call lives inside this single suspend call.
 * openSession instead passes a producer to callSessionSetup.
 */
package app.telecom.session

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.OutcomeReceiver
import android.telecom.CallAttributes
import android.telecom.CallException
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import androidx.core.telecom.internal.MuteStateReceiver
import app.call.CallAddError
import app.call.CallControl
import app.call.CallSession
import app.call.CallState
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.yield

/** The calls manager: adds the app's calls to Telecom as a self-managed, transactional account. */
class SessionHost(val context: Context) {
  /**
   * Adds a call to Telecom and returns once it is disconnected. onAnswer is a suspend (Int) -> Unit,
   * onDisconnect a suspend (DisconnectCause) -> Unit, onSetActive / onSetInactive suspend () -> Unit
   * (the app's Java SuspendLambdas); block runs on the call's CallControl once added.
   * Throws CallAddException when Telecom refuses the call.
   */
  suspend fun start(
    spec: CallSpec,
    onAnswer: Any,
    onDisconnect: Any,
    onSetActive: Any,
    onSetInactive: Any,
    stream: MutableSharedFlow<CallState>,
    emitter: StartHandler,
    block: (CallControl) -> Any,
  ): Unit = coroutineScope {
    val telecom = context.getSystemService(TelecomManager::class.java)!!
    val account = PhoneAccountHandle(ComponentName(context, SessionHost::class.java), context.packageName)
    // Each start registers again and overwrites the account with the same handle, so there is only
    // ever one.
    telecom.registerPhoneAccount(
      PhoneAccount.builder(account, context.packageName)
        .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED or
          PhoneAccount.CAPABILITY_SUPPORTS_TRANSACTIONAL_OPERATIONS or
          PhoneAccount.CAPABILITY_VIDEO_CALLING or PhoneAccount.CAPABILITY_SUPPORTS_VIDEO_CALLING)
        .build())
    // SUPPORTS_SET_INACTIVE lets Telecom put the call on hold, which reaches the app through
    // onSetInactive.
    val attributes = CallAttributes.Builder(account, spec.direction, spec.displayName, spec.address)
      .setCallType(spec.callType)
      .setCallCapabilities(CallAttributes.SUPPORTS_SET_INACTIVE)
      .build()
    // The session's scope is this coroutineScope, so its collector and launched handlers are
    // children that cancelChildren stops at the end.
    val session = CallSession(this, stream, emitter, onAnswer, onDisconnect, onSetActive, onSetInactive)
    val muteReceiver = MuteStateReceiver()
    muteReceiver.muteListener = session
    // Registered before addCall so no mute change during the add is missed; the finally
    // unregisters it even when the add fails or is cancelled.
    context.registerReceiver(muteReceiver, IntentFilter(AudioManager.ACTION_MICROPHONE_MUTE_CHANGED),
      Context.RECEIVER_NOT_EXPORTED)
    try {
      val added = CompletableDeferred<Any?>()
      // The direct executor completes added on Telecom's thread, and the session serves as both
      // the control callback and the event callback.
      telecom.addCall(attributes, Executor(Runnable::run),
        object : OutcomeReceiver<android.telecom.CallControl, CallException> {
          override fun onResult(result: android.telecom.CallControl) {
            added.complete(result)
          }

          override fun onError(error: CallException) {
            // The error completes added with a CallAddError value rather than failing it, so the
            // refusal reaches addCallCoroutine as a value.
            added.complete(CallAddError(error.code))
          }
        }, session, session)
      val holder = Ref.ObjectRef<Any?>()
      // After this returns, holder.element must be Telecom's CallControl, or the cast below
      // throws.
      addCallCoroutine(this, holder, added, session.disconnectSignal)
      session.telecomSession = holder.element as android.telecom.CallControl
      // Anything block launches on the control becomes a child of this scope and ends with the
      // call.
      block(CallControl(this, session))
      session.disconnectSignal.await()
    } finally {
      context.unregisterReceiver(muteReceiver)
    }
    // The call's own coroutines (the control's collectors among them) end with it, once those the
    // disconnect resumed (awaitEnd) have had their turn.
    yield()
    // Without this, coroutineScope would wait for the session's state collector, which never
    // completes, and start would never return.
    coroutineContext.cancelChildren()
  }

  /** The SessionRouter role: sends snapshots of the starting endpoints (List<CallEndpointCompat>) until closed. */
  suspend fun openSession(scope: ProducerScope<List<Any?>>): Unit = callSessionSetup(this, scope)

  companion object {
    const val TAG = "SessionHost"
  }
}

/** What a call is added with: direction and callType as in android.telecom.CallAttributes. */
class CallSpec(
  val displayName: String,
  val address: Uri,
  val direction: Int,
  val callType: Int,
)

/** The answer of a Telecom request; SessionEnded once the call is disconnected. */
open class SessionResult

/**
 * SessionEnded answers awaitEnd; SessionSucceeded and SessionFailed answer a request, and
 * SessionFailed carries the CallException code.
 */
object SessionEnded : SessionResult()

object SessionSucceeded : SessionResult()

class SessionFailed(val code: Int) : SessionResult()
