// Stands in for the unknown minified value type of NativeUtils.singletonMap.
package Y2;

public final class a_2 {
}
