// Stand-in for media3's FlacLibrary: available only when the native FLAC library loads (it is not shipped here).
package androidx.media3.decoder.flac;

public final class FlacLibrary {
    public static boolean isAvailable() {
        try {
            System.loadLibrary("flacJNI");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
