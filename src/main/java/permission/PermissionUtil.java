/*
 * Passes the raw result of Context.checkSelfPermission through, so callers compare it with 0
 * themselves; the call needs API 23.
 */
package permission;

import android.content.Context;

/** The app's permission check: anything but 0 (PERMISSION_GRANTED) means not granted. */
public final class PermissionUtil {
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
