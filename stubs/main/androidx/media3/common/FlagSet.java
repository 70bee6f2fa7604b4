// Stand-in for media3's FlagSet: the set flags, taken over from its builder's SparseBooleanArray.
package androidx.media3.common;

import android.util.SparseBooleanArray;

public final class FlagSet {
    /**
     * No contains, get or size here, unlike media3's FlagSet.
     */
    public final SparseBooleanArray flags;

    public FlagSet(SparseBooleanArray flags) {
        this.flags = flags;
    }
}
