/*
 * Runnable that holds a receiver and three untyped arguments and, by kind, runs one deferred job.
 * The jobs are: finishing a task and posting its reply to the main thread; delivering errors to
 * channel results or sinks; completing a screen capture; initialising a Firebase app; or handling
 * a push intent. Each branch casts the fields to the types it needs, so the constructor's argument
 * order must match the chosen kind.
 */
package app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cloudwebrtc.webrtc.GetUserMediaImpl;
import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import app.tasks.ReplyTask;

import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore.PigeonFirebaseOptions;
import io.flutter.plugins.firebase.core.InitializeResponseTask;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import org.unifiedpush.android.connector.internal.MessagingReceiverImpl;
import org.webrtc.MediaStream;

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
            // Kind 0 runs a task, cancels its scheduled future and replies at most once through
            // the main handler.
            case 0: {
                Function0 task = (Function0) this.receiver;
                ScheduledFuture future = (ScheduledFuture) this.first;
                AtomicBoolean done = (AtomicBoolean) this.second;
                MethodChannel.Result callback = (MethodChannel.Result) this.third;
                Object result = null;
                try {
                    result = task.invoke();
                } catch (Throwable e) {
                    // A failing task reports a null result.
                }
                // The future is cancelled without interrupting it if it is already running.
                future.cancel(false);
                // done decides who answers: whichever holder of this shared flag sets it first
                // sends the reply, so the callback is answered at most once, with a null result if
                // the task failed.
                if (done.compareAndSet(false, true)) {
                    // Posting through mainHandler answers the channel result on the main thread.
                    VideoThumbnails.mainHandler.post(new ReplyTask(callback, result));
                }
                return;
            }
            case 1:
                ((M3.i_2) this.receiver).result.error((String) this.first, (String) this.second, this.third);
                return;
            case 2:
                GetUserMediaImpl.onScreenCaptureResult((GetUserMediaImpl) this.receiver, (MethodChannel.Result) this.first, (MediaStream) this.second, (Intent) this.third);
                return;
            case 3:
                // Kinds 3 and 4 pass an error code, message and details to a result or an event
                // sink.
                AnyThreadResult.deliverError((AnyThreadResult) this.receiver, (String) this.first, (String) this.second, this.third);
                return;
            case 4:
                AnyThreadSink.deliverError((AnyThreadSink) this.receiver, (String) this.first, (String) this.second, this.third);
                return;
            // Kind 5 builds FirebaseOptions from the Pigeon options, initialises the named app and
            // completes completion with the init response or the exception.
            case 5: {
                FlutterFirebaseCorePlugin plugin = (FlutterFirebaseCorePlugin) this.receiver;
                PigeonFirebaseOptions options = (PigeonFirebaseOptions) this.first;
                String appName = (String) this.second;
                TaskCompletionSource completion = (TaskCompletionSource) this.third;
                try {
                    String apiKey = options.apiKey;
                    // A missing API key or application ID lands in completion.setException instead
                    // of reaching the caller.
                    Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.");
                    String applicationId = options.appId;
                    Preconditions.checkNotEmpty(applicationId, "ApplicationId must be set.");
                    // Only apiKey and appId are checked; the other options pass through as given,
                    // null included.
                    FirebaseOptions appOptions = new FirebaseOptions(applicationId, apiKey, options.databaseURL, options.trackingId, options.messagingSenderId, options.storageBucket, options.projectId);
                    try {
                        Looper.prepare();
                    } catch (Exception e) {
                        // The thread may already have a looper.
                    }
                    String authDomain = options.authDomain;
                    // The auth domain is stored under the app name only when it is set.
                    if (authDomain != null) {
                        FlutterFirebaseCorePlugin.customAuthDomain.put(appName, authDomain);
                    }
                    // Initialising a second app under an existing appName throws, and that
                    // exception also ends in completion.setException.
                    FirebaseApp app = FirebaseApp.initializeApp(plugin.applicationContext, appOptions, appName);
                    TaskCompletionSource initSource = new TaskCompletionSource();
                    // InitializeResponseTask completes initSource on the cached pool while
                    // Tasks.await blocks this thread; Tasks.await refuses to run on the main
                    // thread.
                    FlutterFirebasePlugin.cachedThreadPool.execute(new InitializeResponseTask(plugin, app, initSource));
                    // Any exception in this case, including the checks above, is passed to
                    // completion.setException.
                    completion.setResult(Tasks.await(initSource.getTask()));
                } catch (Exception e) {
                    completion.setException(e);
                }
                return;
            }
            case 6:
                MessagingReceiverImpl.handleIntent((MessagingReceiverImpl) this.receiver, (Context) this.first, (Intent) this.second, (BroadcastReceiver.PendingResult) this.third);
                return;
            default:
                ((M3.i_2) this.receiver).result.error((String) this.first, (String) this.second, this.third);
                return;
        }
    }
}
