// Stand-in for one of media3's single-format extractors: only built, one to an array.
package I0;

public final class b_2 implements C0.q {
}
