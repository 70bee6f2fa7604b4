// Stand-in for Flutter KeyboardManager's per-event state: handlers yet to answer, whether one handled it, the event, its redispatcher.
package F3;

public final class e_2 {
    public int l;
    public boolean m;
    public final Object n;
    public final Object o;

    public e_2(int l, Object n, Object o) {
        this.l = l;
        this.n = n;
        this.o = o;
    }
}
