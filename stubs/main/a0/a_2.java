// Stands in for the minified warning-log helper NativeUtils calls (android.util.Log.w).
package a0;

import android.util.Log;

public final class a_2 {
  public static void s(String tag, String msg) {
    Log.w(tag, msg);
  }
}
