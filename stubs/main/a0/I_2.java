// Stands in for a library's index check that NativeUtils.checkIndexes calls: a negative index throws.
package a0;

public final class I_2 {
  public static void G(int index) {
    if (index < 0) {
      throw new IndexOutOfBoundsException("index: " + index);
    }
  }
}
