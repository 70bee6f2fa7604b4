// Stand-in for FlutterFire core's initialize-app reply: the app's name and options.
package m4;

public final class g {
    public final String name;
    public final O2.h_2 options;

    public g(String name, O2.h_2 options) {
        this.name = name;
        this.options = options;
    }
}
