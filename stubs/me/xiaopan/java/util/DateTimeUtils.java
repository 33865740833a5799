/*
 * Stand-in for me.xiaopan.java.util.DateTimeUtils (a utility library that is not served): only the
 * members the code calls, handing on to java.text.SimpleDateFormat.
 */
package me.xiaopan.java.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /** The current time written in a SimpleDateFormat pattern such as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentDateTimeByFormat(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }
}
