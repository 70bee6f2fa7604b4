/*
 * Static helpers that share no state. Parsers and name functions convert render and transparency
 * modes between strings and int codes starting at 1, and one more function names compression
 * codes. Two FIPS checks read TinkFipsUtil, and one of them asks Conscrypt by reflection. The rest
 * build strings and maps, log with the tag passed last, close resources and raise a non-null
 * parameter exception that names the calling frame.
 */
package app.runtime;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

import kotlin.collections.ArraysKt;

import a0.I_2;
import Y2.a_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public abstract class NativeUtils {
    /**
     * Maps surface, texture and image to 1, 2 and 3, and renderModeToName is the inverse. Null
     * throws NullPointerException and any other name throws IllegalArgumentException, so matching
     * is exact and case-sensitive.
     */
    public static int parseRenderMode(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        if (str.equals("surface")) {
            return 1;
        }
        if (str.equals("texture")) {
            return 2;
        }
        if (str.equals("image")) {
            return 3;
        }
        throw new IllegalArgumentException("No enum constant io.flutter.embedding.android.RenderMode." + str);
    }

    /**
     * Same scheme, with opaque as 1 and transparent as 2.
     */
    public static int parseTransparencyMode(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        if (str.equals("opaque")) {
            return 1;
        }
        if (str.equals("transparent")) {
            return 2;
        }
        throw new IllegalArgumentException("No enum constant io.flutter.embedding.android.TransparencyMode." + str);
    }
    /**
     * Both paths return true unless TinkFipsUtil.useOnlyFips() is set. In FIPS-only mode, version
     * 1 always gives false, while any other version asks Conscrypt: version 2 gives true only if
     * Conscrypt reports a BoringSSL FIPS build.
     */
    public static boolean isFipsCompliant(int currentApiVersion) {
        if (currentApiVersion != 1) {
            return currentBoringSslFipsBuild(currentApiVersion);
        }

        return notRestricted(currentApiVersion);
    }
    /**
     * The version argument is ignored.
     */
    public static final boolean notRestricted
            (int version) {
        return !TinkFipsUtil.useOnlyFips();
    }

    /**
     * Returns true whenever TinkFipsUtil.useOnlyFips() is false. Otherwise the result depends on Conscrypt, and
     * any reflective failure counts as false.
     */
    public static final boolean currentBoringSslFipsBuild(int version
            ) {
        Boolean value;
        if (TinkFipsUtil.useOnlyFips()) {
            try {
                // Conscrypt is looked up by name, so an absent library surfaces as an exception
                // caught below.
                value = (Boolean) Class.forName("org.conscrypt.Conscrypt").getMethod("isBoringSslFIPSBuild").invoke(null);
            } catch (Exception e) {
                Logger.getLogger(TinkFipsUtil.class.getName()).info("Conscrypt is not available or does not support checking for FIPS build.");
                value = Boolean.FALSE;
            }
            if (!value) {
                return false;
            }
        }
        return true;
    }
    /**
     * Integer division truncates before the offset is added, and min then acts as a floor: size 10
     * with 3/4 and offset 2 gives 30/4 = 7, plus 2 is 9, and with min 12 the result is 12. size *
     * numerator can overflow int before the division.
     */
    public static int scaledSize(int size, int numerator, int denominator, int offset, int min) {
        int scaled = (size * numerator) / denominator + offset;
        return Math.max(scaled, min);
    }
    /**
     * int arithmetic wraps on overflow, and a null string throws NullPointerException.
     */
    public static int hashCombine(String s, int index, int multiplier) {
        return (s.hashCode() + index) * multiplier;
    }
    /**
     * Output order differs from parameter order: (3, "a", "b") gives "a3b".
     */
    public static String concatWithInt(int index,String prefix,String suffix) {
        return prefix + index + suffix;
    }
    public static String concat2(String first, String second) {
        return first+second;
    }
    public static String concat4(String part1, String part2, String part3, String part4) {
        return part1 + part2 + part3 + part4;
    }
    /**
     * The throwable is rendered with toString, and a null reference becomes the text null.
     */
    public static String concatWithThrowable(String prefix, Throwable throwable, String middle, String suffix) {
        return prefix + throwable + middle + suffix;
    }
    /**
     * Appends to the caller's builder and returns its whole contents, not just the appended part.
     */
    public static String appendLongAndString(StringBuilder sb, long number, String postfix) {
        sb.append(number);
        sb.append(postfix);
        return sb.toString();
    }
    /**
     * Writes prefix, e, s, index and postfix in that order into a new builder that the caller can
     * keep appending to.
     */
    public static StringBuilder chainAppendIntPair(String prefix, int e, String s, int index, String postfix) {
        return new StringBuilder(prefix).append(e).append(s).append(index).append(postfix);
    }
    public static StringBuilder chainAppend5(String part1, String part2, String part3, String part4, String part5) {
        return new StringBuilder(part1).append(part2).append(part3).append(part4).append(part5);
    }
    public static HashMap singletonMap(Class key, a_2 value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }
    /**
     * Because of the copy, later changes to the argument do not show through, and the result
     * rejects writes.
     */
    public static Map unmodifiableCopy(HashMap map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }
    /**
     * Passes the five values to I_2.G in argument order; if one call throws, the later values are
     * never passed.
     */
    public static void checkIndexes(int value1, int value2, int index, int value3, int value4) {
        I_2.G(value1);
        I_2.G(value2);
        I_2.G(index);
        I_2.G(value3);
        I_2.G(value4);
    }
    /**
     * Does nothing unless takeParams is 0.
     */
    public static void throwParamNull(int takeParams,String name) {
        if (takeParams == 0) {
            // Skip to the first stack frame after the checking class to name the caller.
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String className = NativeUtils.class.getName();
            int index = 0;
            // The first loop passes frames such as Thread.getStackTrace that come before this
            // class, and the second then passes every NativeUtils frame.
            while (!elements[index].getClassName().equals(className)) {
                ++index;
            }
            while (elements[index].getClassName().equals(className)) {
                ++index;
            }
            StackTraceElement result = elements[index];


            // For a caller Foo.bar and name id this reads: Parameter specified as non-null is
            // null: method Foo.bar, parameter id.
            String message = chainAppend5("Parameter specified as non-null is null: method ", result.getClassName(), ".", result.getMethodName(), ", parameter ").append(name).toString();


            NullPointerException exception = new NullPointerException(message);
            // Only the leading NativeUtils frames are dropped, so the reported trace starts at the
            // caller.
            exception.setStackTrace(ArraysKt.dropWhile(exception.getStackTrace(), frame -> frame.getClassName().equals(className)).toArray(new StackTraceElement[0]));
            throw exception;
        }
    }

    /**
     * Logs at warn level with the prefix before the code: (5, "err ", "T") logs err 5 under tag T.
     */
    public static void warnWithCode(int code, String prefix, String tag) {
            Log.w(tag, prefix + code);
    }
    /**
     * Inverse of parseRenderMode; any other code reaches throw null, which raises
     * NullPointerException.
     */
    public static String renderModeToName(int mode) {
        switch (mode) {
            case 1:
                return "surface";

            case 2:
                return "texture";

            case 3:
                return "image";
        }
        throw null;
    }
    /**
     * The strings are the map keys: key1 maps to value1 and key2 to value2. If key1 equals
     * key2, value2 wins.
     */
    public static void putIntPair(int value1,HashMap map, String key1, int value2, String key2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }

    /**
     * Inverse of parseTransparencyMode; codes other than 1 and 2 raise NullPointerException.
     */
    public static String transparencyModeToName(int mode) {
        switch (mode) {

            case 2:
                return "transparent";

            case 1:
                return "opaque";
        }
        throw null;
    }
    /**
     * Unknown codes return the four-letter text null, not a null reference.
     */
    public static String compressionToName(int mode) {
        switch (mode) {
            case 1:
                return "UNCOMPRESSED";
            case 2:
                return "COMPRESSED";
            case 3:
                return "DO_NOT_USE_CRUNCHY_UNCOMPRESSED";

            default:
                return "null";
        }
    }

    public static void closeResource(AutoCloseable closeable)  throws Exception  {

        // The parameter type makes this test true for every non-null argument, so close() runs and
        // any exception it throws propagates.
        if (closeable instanceof AutoCloseable) {
            closeable.close();
            return;
        }
        if (closeable instanceof ExecutorService) {
            ExecutorService service = (ExecutorService) closeable;
            if (service == ForkJoinPool.commonPool()) {
                return;  // cannot close the common pool
            }
            if (service.isTerminated()) {
                return;
            }
            service.shutdown();

            boolean interrupted = false;
            boolean isTerminated = false;
            while (!isTerminated) {
                try {
                    isTerminated = service.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        service.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        if (closeable instanceof TypedArray) {
            ((TypedArray) closeable).recycle();
            return;
        }
        if (closeable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) closeable).release();
            return;
        }
        if (closeable instanceof MediaDrm) {
            ((MediaDrm) closeable).release();
            return;
        }

        // Reached by a null argument, which fails every instanceof test.
        throw new IllegalArgumentException();

    }

    /**
     * Null returns quietly, and any other object throws ClassCastException.
     */
    public static void requireNull(Object object) {
        if (object != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Writes e, string, a and string1 in that order into the caller's builder and returns nothing.
     */
    public static void appendPair(StringBuilder builder, int e, String string, int a, String string1) {
        builder.append(e);
        builder.append(string);
        builder.append(a);
        builder.append(string1);

    }
    /**
     * Error-level counterpart of warnWithCode: the message comes before the code, and the tag is
     * last.
     */
    public static void logError(int code, String message, String tag) {
        Log.e(tag, message + code);
    }

    /**
     * The message is first followed by second, and the last argument is the tag.
     */
    public static void logConcat(String first, String second, String tag) {
        Log.w(tag, first + second);
    }


}
