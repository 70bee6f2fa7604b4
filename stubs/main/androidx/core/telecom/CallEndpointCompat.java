// Stand-in for core-telecom's CallEndpointCompat: a call audio endpoint, typed as android.telecom.CallEndpoint types them.
package androidx.core.telecom;

import android.os.ParcelUuid;

/**
 * A call audio endpoint: type is its type, as android.telecom.CallEndpoint numbers them (1 earpiece,
 * 2 bluetooth, 3 wired headset, 4 speaker, 5 streaming).
 */
public final class CallEndpointCompat {
    /**
     * Unlike core-telecom's class, equality here is identity, not value.
     */
    public final CharSequence name;
    public final int type;
    public final ParcelUuid identifier;

    public CallEndpointCompat(CharSequence name, int type, ParcelUuid identifier) {
        this.name = name;
        this.type = type;
        this.identifier = identifier;
    }
}
