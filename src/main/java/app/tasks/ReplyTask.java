/*
 * Holds a Flutter reply and its value so that a Handler can post the answer; each run answers
 * success with that value.
 */
package app.tasks;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a method call with its result; posted to the main thread (a video frame's reply).
 */
public final class ReplyTask implements Runnable {
    public final MethodChannel.Result callback;
    public final Object result;

    public ReplyTask(MethodChannel.Result callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.callback.success(this.result);
    }
}
