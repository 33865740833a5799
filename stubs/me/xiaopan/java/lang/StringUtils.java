/*
 * Stand-in for me.xiaopan.java.lang.StringUtils (a utility library that is not served): only the
 * members the code calls.
 */
package me.xiaopan.java.lang;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence string) {
        return !isEmpty(string);
    }
}
