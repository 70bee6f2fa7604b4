/*
 * Connects Telecom's callbacks to the app's handlers. Each control callback launches its handler
 * in the call's scope and returns at once, and the handler then answers wasCompleted. Endpoint
 * callbacks write straight into StateFlows. The shared state stream is split into muted and
 * callState, which CallControl exposes and waits on. The four handlers are held as Any and cast to
 * their suspend types only when they are invoked.
 */
package app.call

import android.os.Bundle
import android.telecom.CallControlCallback
import android.telecom.CallEndpoint
import android.telecom.CallEventCallback
import android.telecom.DisconnectCause
import androidx.core.telecom.CallEndpointCompat
import app.telecom.session.StartHandler
import java.util.function.Consumer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * One call in Telecom: takes the platform's callbacks (and the mic-mute broadcast) and runs the
 * app's handlers for them in the call's scope. onAnswer is a suspend (Int) -> Unit, onDisconnected
 * a suspend (DisconnectCause) -> Unit, onSetActive / onSetInactive suspend () -> Unit.
 */
class CallSession(
    private val scope: CoroutineScope,
    val state: MutableSharedFlow<CallState>,
    val emitter: StartHandler,
    private val onAnswer: Any,
    private val onDisconnected: Any,
    private val onSetActive: Any,
    private val onSetInactive: Any,
) : CallControlCallback, CallEventCallback, MuteStateCallback {
    /** The platform's control of the call, once added. */
    lateinit var telecomSession: android.telecom.CallControl
    var sessionId = 0
    /** Completed once the call is disconnected (or was never added). */
    val disconnectSignal = CompletableDeferred<Unit>()

    // The latest call state and mute state from the stream, and Telecom's endpoints.
    val callState = MutableStateFlow<CallState?>(null)
    val muted = MutableStateFlow<Boolean?>(null)
    /**
     * endpoint and endpoints are written only by Telecom's endpoint callbacks and stay null until
     * the first one arrives; SuspendingRouteOpener reads endpoints to pick its target.
     */
    val endpoint = MutableStateFlow<CallEndpointCompat?>(null)
    val endpoints = MutableStateFlow<List<CallEndpointCompat>?>(null)

    init {
        // Undispatched, so the stream has its collector before any callback can emit.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            state.collect {
                // The two mute values change only muted, so callState keeps the last real call
                // state; for example, ACTIVE then GLOBAL_MUTED leaves callState ACTIVE and muted
                // true.
                when (it) {
                    CallState.GLOBAL_MUTED -> muted.value = true
                    CallState.GLOBAL_UNMUTE -> muted.value = false
                    else -> callState.value = it
                }
            }
        }
    }

    /**
     * Each cast assumes the type named in the class comment, and the handler runs in the calling
     * coroutine.
     */
    suspend fun onActivate() = (onSetActive as suspend () -> Unit)()

    suspend fun onDeactivate() = (onSetInactive as suspend () -> Unit)()

    suspend fun onDisconnect(cause: DisconnectCause) = (onDisconnected as suspend (DisconnectCause) -> Unit)(cause)

    suspend fun onConnect(sessionId: Int) = (onAnswer as suspend (Int) -> Unit)(sessionId)

    /** A handler failed: Telecom is told the request was not done. */
    fun handleFailure(callback: Consumer<Boolean>, e: Exception) {
        // Answers false whatever e is; the exception is not passed on.
        callback.accept(false)
    }

    /**
     * Returns at once; activateCall gets wasCompleted and must answer it, as do the other launched
     * helpers below.
     */
    override fun onSetActive(wasCompleted: Consumer<Boolean>) {
        scope.launch { activateCall(this@CallSession, wasCompleted) }
    }

    override fun onSetInactive(wasCompleted: Consumer<Boolean>) {
        scope.launch { deactivateCall(this@CallSession, wasCompleted) }
    }

    override fun onAnswer(videoState: Int, wasCompleted: Consumer<Boolean>) {
        scope.launch { sessionStarter(this@CallSession, videoState, wasCompleted) }
    }

    override fun onDisconnect(disconnectCause: DisconnectCause, wasCompleted: Consumer<Boolean>) {
        scope.launch { disconnectHandler(this@CallSession, disconnectCause, wasCompleted) }
    }

    // The app streams no calls to other devices.
    override fun onCallStreamingStarted(wasCompleted: Consumer<Boolean>) {
        // Answering false refuses the streaming request.
        wasCompleted.accept(false)
    }

    override fun onCallStreamingFailed(reason: Int) = Unit

    // Telecom's call events carry nothing the app acts on.
    override fun onEvent(event: String, extras: Bundle) = Unit

    override fun onCallEndpointChanged(newCallEndpoint: CallEndpoint) {
        // Each change replaces the value, so CallControl.stateFlow collectors see only the latest
        // endpoint.
        endpoint.value = endpointOf(newCallEndpoint)
    }

    override fun onAvailableCallEndpointsChanged(availableEndpoints: List<CallEndpoint>) {
        endpoints.value = availableEndpoints.map(::endpointOf)
    }

    // Telecom's mute changes and the mic-mute broadcast (MuteStateCallback) alike.
    override fun onMuteStateChanged(isMuted: Boolean) {
        // Both mute sources go through muteStateUpdater in the call's scope, not on the calling
        // thread.
        scope.launch { muteStateUpdater(isMuted, this@CallSession) }
    }

    /**
     * Keeps Telecom's identifier, which SuspendingRouteOpener matches first.
     */
    private fun endpointOf(e: CallEndpoint) = CallEndpointCompat(e.endpointName, e.endpointType, e.identifier)
}
