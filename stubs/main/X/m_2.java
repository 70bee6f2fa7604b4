// Stand-in for media3's FlagSet: the set flags, taken over from its builder's SparseBooleanArray.
package X;

import android.util.SparseBooleanArray;

public final class m_2 {
    public final SparseBooleanArray flags;

    public m_2(SparseBooleanArray flags) {
        this.flags = flags;
    }
}
