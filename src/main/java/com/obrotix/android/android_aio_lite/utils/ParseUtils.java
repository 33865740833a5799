/*
 * Parses a decimal int and returns defaultInt when StringUtils.isNotEmpty rejects the string or it
 * is not a valid int, e.g. "12a" or "3000000000".
 */
package com.obrotix.android.android_aio_lite.utils;

public class ParseUtils {
    private static final String TAG = "ParseUtils";

    public static int parseInt(String intStr, int defaultInt) {
        int result = defaultInt;
        if (me.xiaopan.java.lang.StringUtils.isNotEmpty(intStr)) {
            try {
                result = Integer.parseInt(intStr);
            } catch (NumberFormatException e) {
                result = defaultInt;
            }
        }
        return result;
    }
}
