package E;

import android.os.ParcelUuid;

/**
 * A call audio endpoint: m is its type, as android.telecom.CallEndpoint numbers them (1 earpiece,
 * 2 bluetooth, 3 wired headset, 4 speaker, 5 streaming).
 */
public final class e_2 {
    public final CharSequence name;
    public final int m;
    public final ParcelUuid identifier;

    public e_2(CharSequence name, int type, ParcelUuid identifier) {
        this.name = name;
        this.m = type;
        this.identifier = identifier;
    }
}
