/*
 * Runs SessionHost's call flow against FakeTelecom on one runBlocking thread. call() starts a
 * session whose callbacks and state stream append to seen. The test drives telecom events between
 * settle() yields, then checks the order of callbacks and emitted CallState values, what telecom
 * was answered, and that the microphone-mute receiver is gone once the call ends.
 * refusalsAndFailingCallbacks covers refused adds and callbacks that throw. startingEndpoints
 * follows the endpoint lists openSession reports as audio devices come and go.
 */
package app.telecom.session

import android.Manifest
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.telecom.CallAttributes
import android.telecom.DisconnectCause
import androidx.core.telecom.CallEndpointCompat
import app.call.CallAddError
import app.call.CallControl
import app.call.CallState
import app.call.extrasSender
import host.FakeTelecom
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart.UNDISPATCHED
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SessionHostTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Callback notes and emitted states, in the order they happened.
   */
  private val seen = ArrayList<Any>()
  private val emitter = StartHandler(3)
  private var control: CallControl? = null
  /**
   * note throws for any text starting with this prefix. No note here starts with "-", so by
   * default nothing fails.
   */
  private var fail = "-"
  private val stream = MutableSharedFlow<CallState>()
  private val onAnswer: suspend (Int) -> Unit = { note("answer $it") }
  private val onDisconnect: suspend (DisconnectCause) -> Unit = { note("disconnect ${it.code}") }

  @Before fun setUp() = FakeTelecom.install(app)

  /**
   * Everything shares the runBlocking thread, so 20 yields give launched coroutines turns to react
   * before the next assertion.
   */
  private suspend fun settle() = repeat(20) { yield() }

  private fun note(what: Any) {
    if (what.toString().startsWith(fail)) throw IllegalStateException(what.toString())
    seen += what
  }

  // A call as HollowOsCall starts it; answers its outcome once start returns.
  private fun CoroutineScope.call() = async(start = UNDISPATCHED) {
    runCatching {
      SessionHost(app).start(CallSpec("Ann", Uri.parse("tel:100"), CallAttributes.DIRECTION_OUTGOING, CallAttributes.VIDEO_CALL),
        onAnswer, onDisconnect, suspend { note("active") }, suspend { note("inactive") }, stream, emitter) { control = it; Unit }
    }
  }

  @Test fun callRunsThroughTelecom() = runBlocking {
    // The shared flow has no replay, so the collector must subscribe before any state is emitted
    // or those states are lost.
    launch(start = UNDISPATCHED) { stream.collect { seen += it } }
    val call = call()
    val control = control!!
    assertEquals("Ann ${CallAttributes.VIDEO_CALL} tel:100", FakeTelecom.attributes.run { "$displayName $callType $address" })
    // CallEndpointCompat types: the session opens with 1 earpiece and 4 speaker, and the current
    // endpoint is the earpiece.
    assertEquals(listOf(1, 4), control.detailFlow.first().map { it.type })
    assertEquals(1, control.stateFlow.first().type)
    FakeTelecom.setActive(); settle()
    FakeTelecom.setInactive(); settle()
    FakeTelecom.answer(CallAttributes.VIDEO_CALL); settle()
    // Answering as a video call hands 2 both to the emitter and to onAnswer.
    assertEquals(2, emitter.answers.tryReceive().getOrNull())
    FakeTelecom.muteChanged(true); settle()
    assertEquals(true, control.metricsFlow.first())
    // The OS mute broadcast reaches the same flow.
    app.getSystemService(AudioManager::class.java)!!.isMicrophoneMute = false
    app.sendBroadcast(Intent(AudioManager.ACTION_MICROPHONE_MUTE_CHANGED))
    shadowOf(Looper.getMainLooper()).idle(); settle()
    assertEquals(false, control.metricsFlow.first())
    FakeTelecom.endpointChanged(FakeTelecom.SPEAKER)
    assertEquals(4, control.stateFlow.first().type)
    // The extras event reaches telecom as a sendEvent request.
    extrasSender(control.session, "ev", Bundle())
    // DisconnectCause.REMOTE is code 3, noted as "disconnect 3"; the disconnect lets start return,
    // completing the call.
    FakeTelecom.disconnect(DisconnectCause.REMOTE); settle()
    assertTrue(call.isCompleted)
    assertEquals(Unit, call.await().getOrThrow())
    // Each callback's note comes before the state emitted for it, and the two mute changes emit
    // states only.
    assertEquals(listOf("active", CallState.ACTIVE, "inactive", CallState.INACTIVE, "answer 2", CallState.ACTIVE,
      CallState.GLOBAL_MUTED, CallState.GLOBAL_UNMUTE, "disconnect 3", CallState.DISCONNECTED), seen)
    assertEquals(listOf(0, 0, 0, 0), FakeTelecom.answers)
    assertEquals(listOf("sendEvent ev"), FakeTelecom.requests)
    assertEquals(false, shadowOf(app).hasReceiverForIntent(Intent(AudioManager.ACTION_MICROPHONE_MUTE_CHANGED)))
    // Stops the collector launched above, which would otherwise keep runBlocking from returning.
    coroutineContext.cancelChildren()
  }

  @Test fun refusalsAndFailingCallbacks() = runBlocking {
    // Telecom's codes 2-6 pass, any other is 1; the block never runs and the receiver goes.
    for ((code, mapped) in listOf(2 to 2, 6 to 6, 7 to 1)) {
      FakeTelecom.addCode = code
      // Each refused add makes start fail with CallAddException, which runCatching in call()
      // captures.
      assertEquals(mapped, (call().await().exceptionOrNull() as CallAddException).code)
    }
    assertEquals(null, control)
    assertEquals(false, shadowOf(app).hasReceiverForIntent(Intent(AudioManager.ACTION_MICROPHONE_MUTE_CHANGED)))
    val signal = CompletableDeferred<Unit>()
    // The signal completes even for an add that failed with CallAddError(3), and runCatching
    // discards whatever the call throws.
    runCatching { addCallCoroutine(this, Ref.ObjectRef(), CompletableDeferred(CallAddError(3)), signal) }
    assertTrue(signal.isCompleted)
    // A failing handler answers false; a failing disconnect still ends the call.
    FakeTelecom.addCode = 0
    fail = "active"
    val call = call()
    FakeTelecom.setActive(); settle()
    // The throwing active handler leaves the session's call state unset.
    assertEquals(null, control!!.session.callState.value)
    fail = "disconnect"
    FakeTelecom.disconnect(DisconnectCause.LOCAL); settle()
    assertTrue(call.isCompleted)
    // LOCAL is code 2. The onDisconnect exception becomes the call's failure, yet the disconnect
    // signal still completes.
    assertEquals("disconnect 2", call.await().exceptionOrNull()?.message)
    assertTrue(control!!.session.disconnectSignal.isCompleted)
    // Both throwing callbacks are answered with 1.
    assertEquals(listOf(1, 1), FakeTelecom.answers)
  }

  @Test fun startingEndpoints() = runBlocking {
    val audio = shadowOf(app.getSystemService(AudioManager::class.java))
    fun device(type: Int) = AudioDeviceInfoBuilder.newBuilder().setType(type).build()
    fun types(list: List<Any?>) = list.map { (it as CallEndpointCompat).type }
    // Present before the session opens, but without BLUETOOTH_CONNECT it is left out of the first
    // lists.
    audio.addOutputDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO), false)
    // Unlimited, so the collector's sends never suspend and every snapshot is kept.
    val snapshots = Channel<List<Int>>(Channel.UNLIMITED)
    val open = launch { channelFlow { SessionHost(app).openSession(this) }.collect { snapshots.send(types(it)) } }
    settle()
    // No BLUETOOTH_CONNECT: no Bluetooth; a second wired device changes nothing and sends nothing.
    val wired = device(AudioDeviceInfo.TYPE_WIRED_HEADSET)
    audio.addOutputDevice(wired, true)
    audio.addOutputDevice(device(AudioDeviceInfo.TYPE_USB_HEADSET), true)
    audio.removeOutputDevice(wired, true)
    settle()
    // 1 earpiece, 4 speaker, 3 wired headset: the opening list, then with the wired headset added,
    // then removed.
    assertEquals(listOf(listOf(1, 4), listOf(1, 4, 3), listOf(1, 4)), List(3) { snapshots.receive() })
    // No fourth snapshot, so adding the USB headset sent nothing.
    assertTrue(snapshots.isEmpty)
    open.cancelAndJoin()
    // Cancelling the collection unregisters the audio device callback.
    assertEquals(emptySet<Any>(), ReflectionHelpers.getField<Set<*>>(audio, "audioDeviceCallbacks"))
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    // With the permission, the Bluetooth device added earlier appears as type 2 in the second
    // snapshot.
    assertEquals(listOf(1, 4, 3, 2), types(channelFlow { SessionHost(app).openSession(this) }.take(2).last()))
  }
}
