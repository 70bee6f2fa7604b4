// Stands in for an unknown library's value type, the value of NativeUtils.singletonMap.
package Y2;

public final class a_2 {
}
