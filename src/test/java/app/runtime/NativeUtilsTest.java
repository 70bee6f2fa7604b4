/*
 * Exercises NativeUtils' static helpers: numeric render, transparency and compression codes mapped
 * to names and back, FIPS compliance under Tink's restricted mode, string building, Android
 * logging, resource closing and null checks. err turns any throw into "SimpleName: message", so
 * one string comparison checks both type and text. fips flips Tink's static flag by reflection.
 */
package app.runtime;

import static app.runtime.NativeUtils.*;
import static org.junit.Assert.*;

import com.google.crypto.tink.config.internal.TinkFipsUtil;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {
    /** Tink's own switch to FIPS-only mode wants a Conscrypt FIPS build, absent here. */
    public static void fips(boolean on) throws Exception {
        Field f = TinkFipsUtil.class.getDeclaredField("isRestrictedToFips");
        f.setAccessible(true);
        ((AtomicBoolean) f.get(null)).set(on);
    }

    public static String err(ThrowingRunnable r) {
        // assertThrows fails the test if r returns normally.
        Throwable t = assertThrows(Throwable.class, r);
        return t.getClass().getSimpleName() + ": " + t.getMessage();
    }

    @Test
    public void modesNamesFipsAndHelpers() throws Exception {
        // Round trips over the known codes, render modes 1 to 3 and transparency modes 1 to 2.
        for (int m = 1; m <= 3; m++) assertEquals(m, parseRenderMode(renderModeToName(m)));
        for (int m = 1; m <= 2; m++) assertEquals(m, parseTransparencyMode(transparencyModeToName(m)));
        // These messages are those of Enum.valueOf on the Flutter enums, so names resolve only by
        // exact constant name.
        assertEquals("IllegalArgumentException: No enum constant io.flutter.embedding.android.RenderMode.x", err(() -> parseRenderMode("x")));
        assertEquals("IllegalArgumentException: No enum constant io.flutter.embedding.android.TransparencyMode.x", err(() -> parseTransparencyMode("x")));
        assertEquals("NullPointerException: Name is null", err(() -> parseTransparencyMode(null)));
        // Codes outside the known range throw NullPointerException rather than returning a name.
        assertThrows(NullPointerException.class, () -> renderModeToName(0));
        assertThrows(NullPointerException.class, () -> transparencyModeToName(3));
        // Unlike the mode names, the unknown compression code 0 gives null.
        assertEquals("UNCOMPRESSED COMPRESSED DO_NOT_USE_CRUNCHY_UNCOMPRESSED null",
            compressionToName(1) + " " + compressionToName(2) + " " + compressionToName(3) + " " + compressionToName(0));
        // Both codes count as compliant while Tink is unrestricted, and neither does once
        // FIPS-only mode is on.
        assertTrue(isFipsCompliant(1) && isFipsCompliant(2));
        fips(true);
        try {
            assertFalse(isFipsCompliant(1) || isFipsCompliant(2));
        } finally {
            // The flag is static, so it is reset even when the assertion fails, or later tests
            // would run in FIPS-only mode.
            fips(false);
        }
        // The number goes between the two strings: 5 with a and b gives a5b, and 7 then y appended
        // to x gives x7y.
        assertEquals("a5b x7y", concatWithInt(5, "a", "b") + " " + appendLongAndString(new StringBuilder("x"), 7, "y"));
        logError(3, "failed ", "T");
        warnWithCode(4, "code ", "T");
        logConcat("a", "b", "T");
        String logs = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) logs += item.type + item.msg + ";";
        // Types are Android log priorities, 6 for error and 5 for warn, and the code is appended
        // after the message.
        assertEquals("6failed 3;5code 4;5ab;", logs);
        String[] closed = {""};
        closeResource(() -> closed[0] = "closed");
        requireNull(null);
        // A nonzero first argument does not throw.
        throwParamNull(1, "p");
        assertEquals("closed", closed[0]);
        // closeResource(null) and requireNull of a non-null value both throw with a null message.
        assertEquals("IllegalArgumentException: null", err(() -> closeResource(null)));
        assertEquals("ClassCastException: null", err(() -> requireNull("")));
        // The message names the calling method, which is why this throw goes through
        // callsWithNull.
        assertEquals("NullPointerException: Parameter specified as non-null is null: method app.runtime.NativeUtilsTest.callsWithNull, parameter p",
            err(NativeUtilsTest::callsWithNull));
    }

    static void callsWithNull() {
        throwParamNull(0, "p");
    }
}
