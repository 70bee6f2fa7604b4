// Stand-in for one of media3's single-format extractors: only built, one to an array.
package H0;

import androidx.media3.extractor.Extractor;

/**
 * Empty here; a media3 extractor implements sniff, read, seek and release.
 */
public final class d_2 implements Extractor {
}
