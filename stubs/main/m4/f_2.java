// Stand-in for FlutterFire core's options message from Dart: the option strings, as given.
package m4;

public final class f_2 {
    public String apiKey;
    public String appId;
    public String messagingSenderId;
    public String projectId;
    public String authDomain;
    public String databaseURL;
    public String storageBucket;
    public String trackingId;
}
