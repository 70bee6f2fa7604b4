// Stand-in for one of media3's single-format extractors: only built, one to an array.
package H0;

public final class d_2 implements C0.q {
}
