/*
 * Serves Dart's os_call methods for at most one call, held in activeCall. start ends any current
 * call and creates the new session. Methods that act on a call first check the uuid against the
 * active call. runCall adds a call that is still TELECOM_PENDING through SessionHost, and
 * otherwise runs it in fallback, where AudioManager's mode and speakerphone carry the audio. end
 * clears activeCall first, so show ignores that session afterwards, and every visible change goes
 * to the notification through show.
 */
package app.media

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.telecom.CallAttributes
import android.telecom.CallEndpoint
import android.util.Log
import androidx.core.telecom.CallEndpointCompat
import app.telecom.session.CallSpec
import app.telecom.session.SessionHost
import app.telecom.session.callSessionStarter
import com.fenreren.hollow.HollowCallService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The OS call plugin: one call at a time, through Telecom once it adds the call, else (fallback)
 * with its audio through AudioManager.
 */
object HollowOsCall {
  /** The call in progress, or null. */
  @JvmField var activeCall: CallSession? = null
  /** Whether an outgoing call is ringing out (set by Dart's ringOut). */
  @JvmField val ringOutState = RingOutState()
  /** The os_call channel, where events go out to Dart. */
  @JvmField var bridgeChannel: MethodChannel? = null

  // The calls' jobs run on the main thread, like the channel's methods.
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  class RingOutState {
    @JvmField var active = false
  }

  /** One os_call method from Dart; answers the reply, throws on anything else. */
  fun handleCall(call: MethodCall): Any? {
    // Per-call methods do nothing when the uuid does not match the active call, and every method
    // answers null to Dart.
    when (call.method) {
      "start" -> start(call)
      "end" -> current(call)?.let { end(it, call.argument<String>("reason") ?: "local") }
      "mute" -> current(call)?.let { session ->
        session.muted = call.argument<Boolean>("muted") == true
        // The app's own change: an OS mute change within 1000 ms of it is realigned, not reported.
        session.muteChangedAt = SystemClock.elapsedRealtime()
        // The OS mute comes from tryAdvance, given the wanted state, whether the call is connected
        // and the current microphone mute; a null answer leaves the microphone as it is.
        setMicMute(session.flags.tryAdvance(session.muted, session.isConnected(), getAudioManager()?.isMicrophoneMute ?: false))
        show(session)
      }
      "speaker" -> current(call)?.let { session ->
        session.speakerphone = call.argument<Boolean>("speaker") == true
        // With the speaker on, SPEAKER is chosen; with it off, the first of Bluetooth, wired and
        // earpiece that has an endpoint wins. For example, earpiece and wired endpoints give
        // WIRED, and no endpoints give EARPIECE.
        val type = if (session.speakerphone) AudioDeviceType.SPEAKER else
          listOf(AudioDeviceType.BLUETOOTH, AudioDeviceType.WIRED, AudioDeviceType.EARPIECE)
            .firstOrNull { t -> session.endpoints.any { fromDevice(it) == t } } ?: AudioDeviceType.EARPIECE
        // Through Telecom the request waits, like WebRTC's, for a device list.
        if (session.state === AudioRouteState.FALLBACK) setAudioRoute(session, type.label)
        else AudioRouteBridge().requestRoute(type.label)
        show(session)
      }
      "ringOut" -> ringOutState.active = call.argument<Boolean>("active") == true
      else -> throw IllegalArgumentException("unknown method ${call.method}")
    }
    return null
  }

  /**
   * A uuid from Dart for a call that has ended or been replaced matches nothing.
   */
  private fun current(call: MethodCall): CallSession? =
    activeCall?.takeIf { it.uuid == call.argument<String>("uuid") }

  private fun start(call: MethodCall) {
    // A new start hangs up the current call first, so at most one call stays active.
    activeCall?.let { end(it, "local") }
    // A missing uuid throws at the !! below, a missing handle or name becomes an empty string, and
    // a missing video flag means audio.
    val video = call.argument<Boolean>("video") == true
    // The transactional Telecom API (addCall) exists from API 34; before it the call starts in fallback.
    val session = CallSession(call.argument<String>("uuid")!!, call.argument<String>("handle") ?: "", null,
      call.argument<String>("name") ?: "", if (video) CallType.VIDEO else CallType.AUDIO, true, video,
      Build.VERSION.SDK_INT >= 34)
    session.outgoing = call.argument<Boolean>("outgoing") == true
    activeCall = session
    val context = SoundEffects.appContext
    // The notification snapshot is stored before startService, so the service can read it when it
    // starts.
    HollowCallService.activeCall = session.toInfo()
    context.startService(Intent(context, HollowCallService::class.java))
    // Runs under this object's SupervisorJob, so a failing call job does not cancel the scope's
    // other jobs.
    session.job = scope.launch { pendingCallTimeout(session, this) }
  }

  private fun end(session: CallSession, reason: String) {
    // Cleared first, so show and the uuid checks ignore this session from here on.
    activeCall = null
    // Only fallback changed AudioManager's mode and speakerphone, so only fallback restores them.
    if (session.state === AudioRouteState.FALLBACK) {
      getAudioManager()?.apply {
        mode = AudioManager.MODE_NORMAL
        isSpeakerphoneOn = false
      }
    }
    session.state = AudioRouteState.ENDED
    session.flags.isEnded = true
    // The Telecom disconnect runs later in a coroutine, while the service is stopped right away.
    scope.launch { disconnectCallWithReason(session.control, reason, session) }
    val context = SoundEffects.appContext
    HollowCallService.activeCall = null
    context.stopService(Intent(context, HollowCallService::class.java))
  }

  /** Adds the call to Telecom and returns once Telecom has disconnected it; a refused add falls back. */
  suspend fun runCall(session: CallSession, scope: CoroutineScope) {
    // Any state other than TELECOM_PENDING goes straight to fallback.
    if (session.state !== AudioRouteState.TELECOM_PENDING) {
      fallbackCall(session, "no transactional Telecom API")
      return
    }
    // Runs alongside the add, because the add below does not return until the call ends.
    scope.launch { pendingTimeoutCheck(session) }
    // Dart's handle becomes a tel: URI, and the direction and call type follow the session's
    // outgoing and video flags.
    val spec = CallSpec(
      session.displayName,
      Uri.fromParts("tel", session.handle, null),
      if (session.outgoing) CallAttributes.DIRECTION_OUTGOING else CallAttributes.DIRECTION_INCOMING,
      if (session.hasVideo) CallAttributes.VIDEO_CALL else CallAttributes.AUDIO_CALL,
    )
    try {
      callSessionStarter(SessionHost(SoundEffects.appContext), spec, CallStartContinuation(2, null),
        DisconnectContinuation(session, null), SetActiveContinuation(session, null, 0),
        SetActiveContinuation(session, null, 1), TaskDispatcher(session, 0))
    } catch (e: Exception) {
      // Only a call still waiting for Telecom falls back (not one ended or fallen back meanwhile).
      if (activeCall === session && session.state === AudioRouteState.TELECOM_PENDING) {
        // Set before fallbackCall, so the call no longer counts as pending.
        session.state = AudioRouteState.FALLBACK
        fallbackCall(session, "Telecom refused: $e")
      }
    }
  }

  /** Telecom set the call inactive (held) or active again. */
  fun setHeld(session: CallSession, held: Boolean) {
    // A repeated report of the same hold state is dropped, so Dart gets osHold only when the state
    // changes.
    if (session.held == held) return
    session.held = held
    session.flags.isHeld = held
    sendEvent("osHold", mapOf("uuid" to session.uuid, "held" to held))
    show(session)
  }

  /** Runs the call without Telecom: its audio through AudioManager. */
  fun fallbackCall(session: CallSession, reason: String) {
    getAudioManager()?.apply {
      // MODE_IN_COMMUNICATION sets up voice-call audio, and the speakerphone follows the session's
      // last choice.
      mode = AudioManager.MODE_IN_COMMUNICATION
      isSpeakerphoneOn = session.speakerphone
    }
    // Uses elapsedRealtime, so changes to the wall clock do not affect the start time.
    session.startTime = SystemClock.elapsedRealtime()
    logStatus("fallback ($reason)")
  }

  /** Sends an event to Dart on the main thread. */
  @JvmStatic fun sendEvent(name: String, payload: Any?) {
    // The cast lets the EventDispatchJob object serve as the coroutine body, and it runs on Main
    // whatever thread calls this.
    scope.launch(Dispatchers.Main, block = EventDispatchJob(name, payload, null) as suspend CoroutineScope.() -> Unit)
  }

  /** Ends the active call, if any, as a local hang-up. */
  @JvmStatic fun endActiveCall(reason: String) {
    activeCall?.let { end(it, reason) }
  }

  @JvmStatic fun getAudioManager(): AudioManager? = SoundEffects.appContext.getSystemService(AudioManager::class.java)

  /** Sets the OS microphone mute; null leaves it. */
  fun setMicMute(muted: Boolean?) {
    // Without an AudioManager, nothing is set.
    if (muted != null) getAudioManager()?.isMicrophoneMute = muted
  }

  /** Logs the active call's state after a change (what) and shows it in the call notification. */
  fun logStatus(what: String) {
    val session = activeCall ?: return
    // Through Telecom the speakerphone is the endpoint the call is on.
    session.endpoint?.let { session.speakerphone = it.type == CallEndpoint.TYPE_SPEAKER }
    // The route is null when no endpoint is set or its type has no label.
    Log.i("HollowOsCall", "$what ${session.uuid}: ${session.state}, route ${session.endpoint?.let { fromDevice(it)?.label }}, muted ${session.flags.muted}, held ${session.held}")
    show(session)
  }

  /**
   * Types outside these four give null, so such endpoints never match a route choice.
   */
  fun fromDevice(endpoint: CallEndpointCompat): AudioDeviceType? = when (endpoint.type) {
    CallEndpoint.TYPE_EARPIECE -> AudioDeviceType.EARPIECE
    CallEndpoint.TYPE_BLUETOOTH -> AudioDeviceType.BLUETOOTH
    CallEndpoint.TYPE_WIRED_HEADSET -> AudioDeviceType.WIRED
    CallEndpoint.TYPE_SPEAKER -> AudioDeviceType.SPEAKER
    else -> null
  }

  /** Requests the session's endpoint of that label through Telecom; in fallback sets the speakerphone. */
  fun setAudioRoute(session: CallSession, label: String) {
    val type = AudioDeviceType.byLabel[label] ?: return
    val control = session.control
    // Without a Telecom control only the speakerphone can be set: any label other than the
    // speaker's turns it off.
    if (control == null) {
      session.speakerphone = type == AudioDeviceType.SPEAKER
      getAudioManager()?.isSpeakerphoneOn = session.speakerphone
      show(session)
      return
    }
    // With no endpoint of that type the request is dropped; otherwise the first match is used.
    val endpoint = session.endpoints.firstOrNull { fromDevice(it) == type } ?: return
    // Launched in the control's scope, so the request is cancelled when the call ends.
    control.launch { RouteLogger(control, endpoint, label, type)(this) }
  }

  /** Requests the call's starting route (the speaker for video, else the earpiece) when the first endpoint list has it. */
  suspend fun selectPreferredRoute(session: CallSession, video: Boolean) {
    val type = if (video) AudioDeviceType.SPEAKER else AudioDeviceType.EARPIECE
    val endpoints = CallFlowProducer(SessionHost(SoundEffects.appContext))(scope) as List<*>
    // The starting list says the device is there; the call's own endpoint of that type is requested.
    if (activeCall === session && endpoints.any { fromDevice(it as CallEndpointCompat) == type }) {
      AudioRouteBridge().requestRoute(type.label)
    }
  }

  // Keeps the call notification's view of the active call current.
  private fun show(session: CallSession) {
    // A replaced or ended session must not overwrite the active call's notification.
    if (activeCall !== session) return
    val look = session.toInfo()
    HollowCallService.activeCall = look
    // With no running instance, only the stored snapshot changes.
    HollowCallService.instance?.let { HollowCallService.updateNotification(it, look) }
  }
}
