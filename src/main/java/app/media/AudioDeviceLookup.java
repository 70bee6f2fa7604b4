/*
 * The first type in declaration order whose label equals the argument wins; if none matches, the
 * result is null.
 */
package app.media;

/**
 * AudioDeviceType.byLabel: the AudioDeviceType of a route label, or null for none.
 */
public final class AudioDeviceLookup {
    public AudioDeviceType get(String label) {
        for (AudioDeviceType type : AudioDeviceType.values()) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        return null;
    }
}
