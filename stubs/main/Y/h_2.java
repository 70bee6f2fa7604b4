// Stand-in for media3's Assertions: t(b) is checkState.
package Y;

public final class h_2 {
    public static void t(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
