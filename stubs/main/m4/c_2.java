// Stand-in for FlutterFire core's task that builds the reply for an initialized app and completes its source.
package m4;

public final class c_2 implements Runnable {
    public final d_2 plugin;
    public final O2.g app;
    public final p2.i_2 source;

    public c_2(d_2 plugin, O2.g app, p2.i_2 source) {
        this.plugin = plugin;
        this.app = app;
        this.source = source;
    }

    @Override
    public void run() {
        source.b(new g(app.name, app.options));
    }
}
