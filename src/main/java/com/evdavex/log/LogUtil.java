/*
 * Sends messages to Android logcat under a few fixed tags and converts between logcat priorities
 * and WebView console message levels. The general logging paths all end in logTagged or
 * logTaggedWithThrowable, which check the shared static enabled flag, so they print only after
 * setEnabled(true); the "app3c" and "acw" paths ignore that flag.
 */
package com.evdavex.log;

import android.util.Log;
import android.webkit.ConsoleMessage;

/**
 * Logging helpers. The log overloads write to logcat only while {@link #enabled} is true, under the
 * given tag or else "evdavex"; {@link #logToAppChannel(int, String)} and the "acw" helpers always
 * write.
 */
public class LogUtil {

    public static void logWithThrowable(String msg, Throwable th) {
        logTaggedWithThrowable("evdavex", msg, th);
    }

    public static void log(String msg) {
        logTagged("evdavex", msg);
    }

    /**
     * Unlike log(String), which always logs at debug, this passes the given priority straight to
     * Log.println, so any logcat priority constant is accepted.
     */
    public static void log(int level, String msg) {
        if (enabled) {
            Log.println(level, "evdavex", msg);
        }
    }

    /**
     * INFO and any unlisted priority both map to LOG, so the mapping does not round-trip: VERBOSE
     * becomes LOG, and levelToPriority then turns LOG into INFO.
     */
    public static ConsoleMessage.MessageLevel priorityToLevel(int priority) {
        switch (priority) {
            case Log.INFO:
                return ConsoleMessage.MessageLevel.LOG;
            case Log.WARN:
                return ConsoleMessage.MessageLevel.WARNING;
            case Log.DEBUG:
                return ConsoleMessage.MessageLevel.DEBUG;
            case Log.ERROR:
                return ConsoleMessage.MessageLevel.ERROR;
            default:
                return ConsoleMessage.MessageLevel.LOG;
        }
    }

    public static int levelToPriority(ConsoleMessage.MessageLevel level) {
        switch (level) {
            // TIP has no logcat counterpart and is folded into debug, so both TIP and DEBUG come
            // back as Log.DEBUG.
            case TIP:
                return Log.DEBUG;
            case WARNING:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            case DEBUG:
                return Log.DEBUG;
            default:
                return Log.INFO;
        }
    }

    public static void logTagged(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logTaggedWithThrowable(String tag, String msg, Throwable th) {
        if (enabled) {
            Log.d(tag, msg, th);
        }
    }

    public static void setEnabled(boolean en) {
        enabled = en;
    }

    /**
     * Starts false; because it is public, callers may also change it directly instead of through
     * setEnabled.
     */
    public static boolean enabled = false;


    /**
     * Writes to logcat under the "app3c" tag; unknown priorities are logged as info.
     */
    public static void logToAppChannel(int priority, String msg) {
        switch (priority) {
            case Log.DEBUG:
                Log.d("app3c", msg);
                break;
            case Log.WARN:
                Log.w("app3c", msg);
                break;
            case Log.ERROR:
                Log.e("app3c", msg);
                break;
            default:
                Log.i("app3c", msg);
                break;
        }
    }

    public static void logEvdavex(String msg) {
        logTagged("evdavex", msg);
    }

    public static void logEvdavexWithThrowable(String msg, Throwable th) {
        logTaggedWithThrowable("evdavex", msg, th);
    }

    /**
     * Gives the same output as logEvdavex, because the tag passes through logEvdavexTagged
     * unchanged into the gated debug call.
     */
    public static void logEvdavexDefault(String msg) {
        logEvdavexTagged("evdavex", msg);
    }

    public static void logEvdavexTagged(String tag, String msg) {
        logTagged(tag, msg);
    }

    public static void logEvdavexSecondary(String msg) {
        logEvdavexDefaultTagged("evdavex", msg);
    }

    public static void logEvdavexDefaultTagged(String tag, String msg) {
        logTagged(tag, msg);
    }

    public static void warnAcw(String msg) {
        Log.w("acw", msg);
    }


    public static void debugAcw(String msg) {
        Log.d("acw", msg);
    }

    public static void warnAcwAlt(String msg) {
        Log.w("acw", msg);
    }


}
