package Z1;

import app.media.AudioDeviceType;

/**
 * AudioDeviceType.byLabel: the AudioDeviceType of a route label, or null for none.
 */
public final class f_2 {
    // kind is the minifier's merged-class tag; this lookup is the only kind built.
    public f_2(int kind) {
    }

    public AudioDeviceType get(String label) {
        for (AudioDeviceType type : AudioDeviceType.values()) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        return null;
    }
}
