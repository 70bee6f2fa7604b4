package app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.tasks.ReplyTask;

import com.cloudwebrtc.webrtc.GetUserMediaImpl;
import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;

import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import org.unifiedpush.android.connector.internal.MessagingReceiverImpl;
import org.webrtc.MediaStream;

/**
 * One Runnable for several unrelated jobs. The meaning of receiver, first, second and third
 * depends on kind.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object receiver;
    public final Object second;
    public final Object third;
    public final Object first;

    public TaskRunner(Object receiver, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                Function0 task = (Function0) this.receiver;
                Future future = (ScheduledFuture) this.first;
                AtomicBoolean done = (AtomicBoolean) this.second;
                MethodChannel.Result callback = (MethodChannel.Result) this.third;
                Object result = null;
                try {
                    result = task.invoke();
                } catch (Throwable e) {
                    // A failing task reports a null result.
                }
                // The timeout future is cancelled once the task ends, even if it failed.
                future.cancel(false);
                // Only the first side to set done delivers a result, so the callback runs on the
                // main thread at most once.
                if (done.compareAndSet(false, true)) {
                    VideoThumbnails.mainHandler.post(new ReplyTask(callback, result));
                }
                return;
            }
            // Kind 1 and unknown kinds both report an error built from first, second and third.
            case 1:
                ((M3.i_2) this.receiver).b.error((String) this.first, (String) this.second, this.third);
                return;
            case 2:
                GetUserMediaImpl.a((GetUserMediaImpl) this.receiver, (MethodChannel.Result) this.first, (MediaStream) this.second, (Intent) this.third);
                return;
            case 3:
                AnyThreadResult.a((AnyThreadResult) this.receiver, (String) this.first, (String) this.second, this.third);
                return;
            case 4:
                AnyThreadSink.b((AnyThreadSink) this.receiver, (String) this.first, (String) this.second, this.third);
                return;
            case 5: {
                m4.d_2 plugin = (m4.d_2) this.receiver;
                m4.f_2 options = (m4.f_2) this.first;
                String appName = (String) this.second;
                p2.i_2 completion = (p2.i_2) this.third;
                try {
                    String apiKey = options.a;
                    // A missing API key or application ID lands in completion.a instead of
                    // reaching the caller.
                    Z1.o_2.c(apiKey, "ApiKey must be set.");
                    String applicationId = options.b;
                    Z1.o_2.c(applicationId, "ApplicationId must be set.");
                    O2.h_2 appOptions = new O2.h_2(applicationId, apiKey, options.f, options.i, options.c, options.g, options.d);
                    try {
                        Looper.prepare();
                    } catch (Exception e) {
                        // The thread may already have a looper.
                    }
                    String stored = options.e;
                    // The value is stored under the app name only when options.e is set.
                    if (stored != null) {
                        m4.d_2.n.put(appName, stored);
                    }
                    O2.g app = O2.g.h(appOptions, plugin.l, appName);
                    p2.i_2 initSource = new p2.i_2();
                    FlutterFirebasePlugin.cachedThreadPool.execute(new m4.c_2(plugin, app, initSource));
                    // Any exception in this case, including the checks above, is passed to
                    // completion.a.
                    completion.b((m4.g) G.g.a(initSource.a));
                } catch (Exception e) {
                    completion.a(e);
                }
                return;
            }
            case 6:
                MessagingReceiverImpl.c((MessagingReceiverImpl) this.receiver, (Context) this.first, (Intent) this.second, (BroadcastReceiver.PendingResult) this.third);
                return;
            default:
                ((M3.i_2) this.receiver).b.error((String) this.first, (String) this.second, this.third);
                return;
        }
    }
}
