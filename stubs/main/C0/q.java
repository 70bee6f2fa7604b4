// Stand-in for media3's Extractor: only its type is used (extractor arrays and reflective loading).
package C0;

public interface q {
}
