// Stand-in for FlutterFire core's options message from Dart: a api key, b app id, c sender id, d project id, e auth domain, f database URL, g storage bucket, i tracking id.
package m4;

public final class f_2 {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String i;
}
