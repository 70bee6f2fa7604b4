// Stand-in for FlutterFire core's messages with Dart: the options message (the option strings, as given) and the initialize-app reply.
package io.flutter.plugins.firebase.core;

import com.google.firebase.FirebaseOptions;

public final class GeneratedAndroidFirebaseCore {
    public static final class PigeonFirebaseOptions {
        public String apiKey;
        public String appId;
        public String messagingSenderId;
        public String projectId;
        public String authDomain;
        public String databaseURL;
        public String storageBucket;
        public String trackingId;
    }

    // The app's name and options.
    public static final class PigeonInitializeResponse {
        public final String name;
        public final FirebaseOptions options;

        public PigeonInitializeResponse(String name, FirebaseOptions options) {
            this.name = name;
            this.options = options;
        }
    }
}
