// Stand-in for media3's ExtractorsFactory: d() is createExtractors().
package C0;

public interface t_2 {
    q[] d();
}
