// Stand-in for FlutterFire core's initialize-app reply: the app's name and options.
package m4;

import com.google.firebase.FirebaseOptions;

public final class g {
    public final String name;
    public final FirebaseOptions options;

    public g(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }
}
