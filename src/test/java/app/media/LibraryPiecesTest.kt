/*
 * Exercises classes that choose their behaviour by a trailing kind number: DeferredKeyEvent for
 * key-event answers and key sets, ConfigMapper, TaskRunner and TaskDispatcher. Each is run against
 * real or faked library objects. The shared result logs success and error replies as strings, so
 * several kinds can be checked with one assertEquals on log.
 */
package app.media

import android.content.BroadcastReceiver.PendingResult
import android.content.Intent
import android.database.MatrixCursor
import android.media.AudioRecordingConfiguration
import android.view.KeyEvent
import androidx.core.telecom.CallEndpointCompat
import com.cloudwebrtc.webrtc.GetUserMediaImpl
import com.cloudwebrtc.webrtc.utils.*
import com.google.android.gms.tasks.TaskCompletionSource
import io.flutter.embedding.android.KeyboardManager
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.*
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore.*
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.unifiedpush.android.connector.internal.MessagingReceiverImpl
import org.webrtc.MediaStream

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
  private val log = ArrayList<String>()
  private val result = object : MethodChannel.Result {
    override fun success(r: Any?) { log.add("success $r") }
    override fun error(c: String, m: String?, d: Any?) { log.add("error $c $m $d") }
    // notImplemented is not logged, so a kind that replied with it would leave no entry.
    override fun notImplemented() {}
  }

  @Test
  fun keyEventCallbacksAndKeySet() {
    val event = KeyEvent(0, 29)
    fun answer(vararg handled: Boolean): List<KeyEvent> {
      // The pending response waits on handled.size answers, and its manager collects the events
      // that get redispatched.
      val pending = KeyboardManager.PerEventCallbackBuilder(handled.size, event, KeyboardManager())
      for (h in handled) {
        // Nothing may be redispatched before every callback has answered.
        assertEquals(0, pending.manager.redispatched.size)
        val callback = DeferredKeyEvent().apply { payload = pending }
        callback.onHandled(h)
        // A callback answers only once; a second answer throws.
        assertThrows(IllegalStateException::class.java) { callback.onHandled(h) }
      }
      return pending.manager.redispatched
    }
    // Two unhandled answers redispatch the event, while one handled answer is enough to keep it
    // back.
    assertEquals(listOf(event), answer(false, false))
    assertTrue(answer(true, false).isEmpty())
    val keys = DeferredKeyEvent(2).apply { addKey(3) }
    // Copying by constructor shares the payload rather than cloning it.
    assertSame(keys.payload, DeferredKeyEvent(keys).payload)
    val set = keys.build().flags
    // Key 3 was added and key 4 was not. After build the set is frozen, so adding or building
    // again throws.
    assertTrue(set[3] && !set[4])
    assertThrows(IllegalStateException::class.java) { keys.addKey(5) }
    assertThrows(IllegalStateException::class.java) { keys.build() }
  }

  @Test
  fun configMapperKinds() {
    fun rec(silenced: Boolean) = AudioRecordingConfiguration(0, 0, 0, null, null, 0, "p", 0, silenced, 0, arrayOf(), arrayOf())
    // Kind 0 labels a recording configuration by its silenced flag.
    assertEquals(listOf("silenced", "live"), listOf(true, false).map { ConfigMapper(0)(rec(it)) })
    // Kind 1 returns a new object on every call and rejects null.
    assertNotSame(ConfigMapper(1)(1), ConfigMapper(1)(1))
    assertThrows(NullPointerException::class.java) { ConfigMapper(1)(null) }
    // Kinds 2 and 3 answer true for endpoint type 1 and false for 4, and kind 4 answers true for
    // null and false for 0.
    for (k in 2..3) assertEquals(listOf(true, false), listOf(1, 4).map { ConfigMapper(k)(CallEndpointCompat("e", it, null)) })
    assertEquals(listOf(true, false), listOf(null, 0).map { ConfigMapper(4)(it) })
    // Kind 5 passes a dispatcher through and turns other context elements into null; kind 6
    // returns Unit.
    assertEquals(listOf(Dispatchers.Unconfined, null), listOf(Dispatchers.Unconfined, CoroutineName("x")).map { ConfigMapper(5)(it) })
    assertSame(Unit, ConfigMapper(6)(true))
  }

  @Test
  fun taskRunnerKinds() {
    TaskRunner(M3.i_2(result), "c", "m", "d", 1).run()
    TaskRunner(GetUserMediaImpl(), result, MediaStream("s1"), Intent("grant"), 2).run()
    TaskRunner(AnyThreadResult(result), "r", "rm", 1, 3).run()
    TaskRunner(AnyThreadSink(result::error), "s", "sm", 2, 4).run()
    // In call order, kinds 1, 3 and 4 forward their code, message and details as an error, and
    // kind 2 answers with the stream id.
    assertEquals(listOf("error c m d", "success {streamId=s1}", "error r rm 1", "error s sm 2"), log)

    // Runs kind 5 with the given options and waits on the task, catching any failure so both
    // outcomes can be checked.
    fun init(key: String?, id: String?) = runCatching {
      TaskCompletionSource().also { TaskRunner(FlutterFirebaseCorePlugin(getApplication()), PigeonFirebaseOptions().apply { apiKey = key; appId = id; authDomain = "auth" }, "app1", it, 5).run() }.task.get()
    }
    val app = init("key", "id").getOrThrow() as PigeonInitializeResponse
    // The auth domain is stored under the app name, here app1.
    assertEquals(listOf("app1", "key", "id", "auth"), listOf(app.name, app.options.apiKey, app.options.applicationId, FlutterFirebaseCorePlugin.customAuthDomain["app1"]))
    // A missing api key or an empty application id fails the task, and the message sits on the
    // exception's cause.
    assertEquals("ApiKey must be set.", init(null, "id").exceptionOrNull()!!.cause!!.message)
    assertEquals("ApplicationId must be set.", init("key", "").exceptionOrNull()!!.cause!!.message)

    val receiver = MessagingReceiverImpl()
    val pending = PendingResult(0, null, null, 2, false, false, null, 0, 0)
    // Kind 6 hands the intent to the receiver and finishes the pending broadcast result.
    TaskRunner(receiver, getApplication(), Intent("push"), pending, 6).run()
    assertEquals("push", receiver.received.single().action)
    assertTrue(shadowOf(pending).future.isDone)
  }

  @Test
  fun taskDispatcherKinds() {
    assertEquals("x", TaskDispatcher({ "x" }, 2)(null))
    // Kind 3 completes the deferred with a list: the value alone on success, or name, text and
    // stack trace on failure.
    fun reply(r: Result<Int>) = CompletableDeferred<Any?>().also { TaskDispatcher(it, 3)(r) }.getCompleted() as List<*>
    assertEquals(listOf(5), reply(Result.success(5)))
    val (name, text, trace) = reply(Result.failure(IllegalStateException("boom")))
    assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: boom", true),
      listOf(name, text, (trace as String).startsWith("Cause: null, Stacktrace: $text\n\tat ")))
    MatrixCursor(arrayOf("v")).apply { addRow(arrayOf("row")) }.use {
      assertEquals("row", TaskDispatcher(CursorReader { it.moveToFirst(); it.getString(0) }, 4)(it))
    }
    var runs = 0
    // Across the calls with true, false and true, kind 5 runs its action only once.
    val switch = TaskDispatcher(RouteSwitch { runs++ }, 5)
    listOf(true, false, true).forEach { switch(it) }
    assertEquals(1, runs)
  }
}
