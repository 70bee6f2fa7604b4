// Stand-in for Play services' Preconditions: c(value, msg) is checkNotEmpty.
package Z1;

public final class o_2 {
    public static String c(String value, Object message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }
}
