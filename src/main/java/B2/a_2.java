package B2;

/**
 * A mutable holder: CallSession keeps the call's AudioRouteState in m.
 */
public final class a_2 {
    public Object m;

    // The arguments are the minifier's merged-class tag and flag; this holder takes nothing from them.
    public a_2(int kind, boolean flag) {
    }
}
