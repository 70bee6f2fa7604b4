// Stand-in for media3's ExtractorsFactory: only createExtractors().
package androidx.media3.extractor;

public interface ExtractorsFactory {
    Extractor[] createExtractors();
}
