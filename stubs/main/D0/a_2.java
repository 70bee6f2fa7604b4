// Stand-in for one of media3's single-format extractors: only built, one to an array.
package D0;

public final class a_2 implements C0.q {
}
