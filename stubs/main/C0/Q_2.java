// Stand-in for an unknown library class beside media3's extractor types: built with no arguments and only kept.
package C0;

public final class Q_2 {
}
