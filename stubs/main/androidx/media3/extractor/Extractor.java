// Stand-in for media3's Extractor: only its type is used (extractor arrays and reflective loading).
package androidx.media3.extractor;

/**
 * Declares none of media3's Extractor methods, so nothing is sniffed or read.
 */
public interface Extractor {
}
