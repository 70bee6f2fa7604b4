/*
 * Runs one of six captured tasks chosen by caseIndex, casting the captured value and the argument
 * to the types that case expects, so a mismatched pairing throws ClassCastException. Case 0
 * attaches a telecom control to a pending call; 1 averages frame brightness at given timestamps; 2
 * runs an action; 3 turns a Result into a reply; 4 reads a cursor; the rest trigger or cancel a
 * route switch.
 */
package app.media

import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.util.Log
import app.call.CallControl
import kotlinx.coroutines.launch

class TaskDispatcher(
  private val captured: Any?,
  private val caseIndex: Int,
) : (Any?) -> Any {

  override operator fun invoke(arg: Any?): Any {
    when (caseIndex) {
      0 -> {
        val session = captured as CallSession
        val control = arg as CallControl
        // The control is adopted only while this session is still active and waiting for telecom;
        // otherwise the new control is disconnected below.
        if (HollowOsCall.activeCall === session &&
          session.state === AudioRouteState.TELECOM_PENDING) {
          session.apply {
            state = AudioRouteState.TELECOM
            this.control = control
            startTime = SystemClock.elapsedRealtime()
          }
          Log.i("HollowOsCall", "Telecom added ${session.uuid}")
          // Mute comes from tryAdvance over the session's muted flag, its connection state and the
          // system microphone mute, which counts as false when no AudioManager is available.
          HollowOsCall.setMicMute(session.flags.tryAdvance(
            session.flags.muted,
            session.isConnected(),
            HollowOsCall.getAudioManager()?.isMicrophoneMute ?: false,
          ))
          if (session.hasVideo) {
            control.launch { HollowOsCall.selectPreferredRoute(session, true) }
          }
          control.launch { CallStateCollector(control, session)(this) }
          control.launch { CallDetailCollector(control, session)(this) }
          control.launch { CallMetricsCollector(control, session)(this) }
          // The end watcher starts only after callStateAwaiter returns, in the same coroutine.
          control.launch {
            callStateAwaiter(control)
            CallEndWatcher(control, session)(this)
          }
          HollowOsCall.logStatus("added")
          return Unit
        }
        control.launch { disconnectCall(control) }
        return Unit
      }
      1 -> {
        val timestampsMs = captured as ArrayList<*>
        val retriever = arg as MediaMetadataRetriever
        val metadata = VideoThumbnails.readMetadata(retriever)
        // Assumes readMetadata stores durationMs as a Long.
        val durationMs = metadata["durationMs"] as Long
        val lumas = ArrayList<Double?>(timestampsMs.size)
        for (raw in timestampsMs) {
          val t = (raw as Number).toLong()
          // A frame is skipped only when the duration is positive and t is positive and at or past
          // it: with durationMs 5000, t 6000 gives null, while t 0 is always sampled.
          val luma = if (durationMs <= 0L || t <= 0L || t < durationMs) {
            val bm = VideoThumbnails.extractFrame(retriever, t, 32, 32)
            if (bm != null) {
              val w = bm.width
              val h = bm.height
              val px = IntArray(w * h)
              var sum = 0.0
              // A zero-sized bitmap leaves sum at 0.0, avoiding a division by zero.
              if (px.isNotEmpty()) {
                bm.getPixels(px, 0, bm.width, 0, 0, bm.width, bm.height)
                // Average luma with BT.601 weights
                for (c in px) {
                  // Channels are unpacked from each ARGB pixel and alpha is ignored; white
                  // (255,255,255) weighs 0.299+0.587+0.114 = 1.0, giving 255.
                  val r = (c shr 16) and 0xFF
                  val gg = (c shr 8) and 0xFF
                  val bl = c and 0xFF
                  sum += 0.299 * r + 0.587 * gg + 0.114 * bl
                }
                sum /= px.size.toDouble()
              }
              bm.recycle()
              sum
            } else {
              // Null marks a missing frame, so lumas keeps one entry per timestamp, in order.
              null
            }
          } else {
            null
          }
          lumas.add(luma)
        }
        // The lumas go into the same metadata map that is returned.
        metadata["lumas"] = lumas
        return metadata as Any
      }
      2 -> {
        val action = captured as () -> Any
        return action()
      }
      3 -> {
        val reply = captured as CompletableCall
        val result = arg as Result<*>
        val error = result.exceptionOrNull()
        if (error != null) {
          // A failure replies with three strings: the exception's simple name, its toString, and
          // its cause with the full stack trace. A success replies with a one-item list holding
          // the value, which may be null.
          reply.complete(listOf(error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}"))
        } else {
          reply.complete(listOf(result.getOrNull()))
        }
        return Unit
      }
      4 -> {
        val reader = captured as CursorReader
        return reader.read(arg as Cursor)
      }
      else -> {
        val routeSwitch = captured as RouteSwitch
        if (arg as Boolean) {
          routeSwitch.callback?.invoke()
        } else {
          routeSwitch.cancel()
        }
        return Unit
      }
    }
  }
}
