package A0;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a method call with its result; posted to the main thread. Kind 6 is the only kind the
 * app builds (a video frame's reply).
 */
public final class e_2 implements Runnable {
    public final MethodChannel.Result callback;
    public final int kind;
    public final Object result;

    public e_2(MethodChannel.Result callback, int kind, Object result) {
        this.callback = callback;
        this.kind = kind;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.callback.success(this.result);
    }
}
