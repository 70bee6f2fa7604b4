/*
 * Races the work for the shared done flag: whichever side sets it first answers, so the result is
 * answered only once.
 */
package app.tasks;

import app.media.VideoThumbnails;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs at a video request's deadline: answers success(null) if the work has not answered first.
 */
public final class TimeoutTask implements Runnable {
    public final AtomicBoolean done;
    public final MethodChannel.Result result;

    public TimeoutTask(AtomicBoolean done, MethodChannel.Result result) {
        this.done = done;
        this.result = result;
    }

    @Override
    public final void run() {
        if (done.compareAndSet(false, true)) {
            // The reply is posted to VideoThumbnails' main handler instead of being sent on the
            // timer's thread.
            VideoThumbnails.mainHandler.post(() -> result.success(null));
        }
    }
}
