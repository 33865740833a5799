/*
 * Wraps android.util.Log so that messages are logged only while the static sIsDebug flag is set,
 * and prefixes each message with the call site read from the current thread's stack trace. The
 * one-argument methods log under the fixed tag taken from this class's simple name and add the
 * caller's file name without its extension. The two-argument methods take the caller's tag and add
 * only the method and line. setDebug changes the shared flag for every later call on any thread,
 * while showLargeLog splits long text into 4000-character pieces and logs them at info level
 * without checking the flag.
 */
package com.obrotix.android.android_aio_lite.utils;

import android.util.Log;

public class L {
    /**
     * Resolves to "L", so every one-argument method logs under that tag.
     */
    private static final String TAG = L.class.getSimpleName();
    /**
     * Starts as true, so logging is on until setDebug(false) is called; every level method reads
     * it, but showLargeLog does not.
     */
    private static boolean sIsDebug = true;

    /**
     * Throwing here blocks instantiation even through reflection, so the class is used only
     * through its static methods.
     */
    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * @param isDebug 是否在Debug模式下
     */
    public static void setDebug(boolean isDebug) {
        // Takes effect on the next logging call from any caller, and nothing in the class resets
        // it.
        L.sIsDebug = isDebug;
    }

    /**
     * Logs msg at info level, prefixed with the file, method and line taken from the stack element
     * at index 3.
     */
    @SuppressWarnings("Unused")
    public static void i(String msg) {
        if (sIsDebug) {
            // The element at index 3 of this array supplies every part of the prefix.
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length >= 3) {
                // getFileName gives the source file, e.g. "MainActivity.java", and the cut at the
                // last dot below turns it into "MainActivity".
                String className = traces[3].getFileName();
                StringBuilder builder = new StringBuilder();
                // Example prefix: "[class: MainActivity - method: onCreate - line: 42]: ", which
                // is joined directly in front of msg.
                builder.append("[class: ")
                        .append(className.subSequence(0, className.lastIndexOf(".")))
                        .append(" - method: ")
                        .append(traces[3].getMethodName())
                        .append(" - line: ")
                        .append(traces[3].getLineNumber())
                        .append("]: ");
                Log.i(TAG, builder.toString() + msg);
            } else {
                // With fewer than three stack elements, the message goes out with no prefix.
                Log.i(TAG, msg);
            }
        }
    }

    /**
     * Same prefixing as i(String), but logged at debug level.
     */
    @SuppressWarnings("Unused")
    public static void d(String msg) {
        if (sIsDebug) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length >= 3) {
                String className = traces[3].getFileName();
                StringBuilder builder = new StringBuilder();
                builder.append("[class: ")
                        .append(className.subSequence(0, className.lastIndexOf(".")))
                        .append(" - method: ")
                        .append(traces[3].getMethodName())
                        .append(" - line: ")
                        .append(traces[3].getLineNumber())
                        .append("]: ");
                Log.d(TAG, builder.toString() + msg);
            } else {
                Log.d(TAG, msg);
            }
        }
    }

    /**
     * Same prefixing as i(String), but logged at error level; it is still silent when sIsDebug is
     * false.
     */
    @SuppressWarnings("Unused")
    public static void e(String msg) {
        if (sIsDebug) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length >= 3) {
                String className = traces[3].getFileName();
                StringBuilder builder = new StringBuilder();
                builder.append("[class: ")
                        .append(className.subSequence(0, className.lastIndexOf(".")))
                        .append(" - method: ")
                        .append(traces[3].getMethodName())
                        .append(" - line: ")
                        .append(traces[3].getLineNumber())
                        .append("]: ");
                Log.e(TAG, builder.toString() + msg);
            } else {
                Log.e(TAG, msg);
            }
        }
    }

    /**
     * Same prefixing as i(String), but logged at verbose level.
     */
    @SuppressWarnings("Unused")
    public static void v(String msg) {
        if (sIsDebug) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length >= 3) {
                String className = traces[3].getFileName();
                StringBuilder builder = new StringBuilder();
                builder.append("[class: ")
                        .append(className.subSequence(0, className.lastIndexOf(".")))
                        .append(" - method: ")
                        .append(traces[3].getMethodName())
                        .append(" - line: ")
                        .append(traces[3].getLineNumber())
                        .append("]: ");
                Log.v(TAG, builder.toString() + msg);
            } else {
                Log.v(TAG, msg);
            }
        }
    }

    /**
     * Same prefixing as i(String), but logged at warning level.
     */
    @SuppressWarnings("Unused")
    public static void w(String msg) {
        if (sIsDebug) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length >= 3) {
                String className = traces[3].getFileName();
                StringBuilder builder = new StringBuilder();
                builder.append("[class: ")
                        .append(className.subSequence(0, className.lastIndexOf(".")))
                        .append(" - method: ")
                        .append(traces[3].getMethodName())
                        .append(" - line: ")
                        .append(traces[3].getLineNumber())
                        .append("]: ");
                Log.w(TAG, builder.toString() + msg);
            } else {
                Log.w(TAG, msg);
            }
        }
    }

    /**
     * In the two-argument form the message is logged under the caller's tag, so the prefix holds
     * only the method name and line, e.g. "[method: onCreate - line: 42]: ".
     */
    @SuppressWarnings("Unused")
    public static void i(String tag, String msg) {
        if (sIsDebug) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length >= 3) {
                StringBuilder builder = new StringBuilder();
                builder.append("[method: ")
                        .append(traces[3].getMethodName())
                        .append(" - line: ")
                        .append(traces[3].getLineNumber())
                        .append("]: ");
                Log.i(tag, builder.toString() + msg);
            } else {
                Log.i(tag, msg);
            }
        }
    }

    /**
     * Debug-level counterpart of i(String, String), using the caller's tag and the method-and-line
     * prefix.
     */
    @SuppressWarnings("Unused")
    public static void d(String tag, String msg) {
        if (sIsDebug) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length >= 3) {
                StringBuilder builder = new StringBuilder();
                builder.append("[method: ")
                        .append(traces[3].getMethodName())
                        .append(" - line: ")
                        .append(traces[3].getLineNumber())
                        .append("]: ");
                Log.d(tag, builder.toString() + msg);
            } else {
                Log.d(tag, msg);
            }
        }
    }

    /**
     * Error-level counterpart of i(String, String), using the caller's tag and the method-and-line
     * prefix.
     */
    @SuppressWarnings("Unused")
    public static void e(String tag, String msg) {
        if (sIsDebug) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length >= 3) {
                StringBuilder builder = new StringBuilder();
                builder.append("[method: ")
                        .append(traces[3].getMethodName())
                        .append(" - line: ")
                        .append(traces[3].getLineNumber())
                        .append("]: ");
                Log.e(tag, builder.toString() + msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }

    /**
     * Warning-level counterpart of i(String, String), using the caller's tag and the
     * method-and-line prefix.
     */
    @SuppressWarnings("Unused")
    public static void w(String tag, String msg) {
        if (sIsDebug) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length >= 3) {
                StringBuilder builder = new StringBuilder();
                builder.append("[method: ")
                        .append(traces[3].getMethodName())
                        .append(" - line: ")
                        .append(traces[3].getLineNumber())
                        .append("]: ");
                Log.w(tag, builder.toString() + msg);
            } else {
                Log.w(tag, msg);
            }
        }
    }

    /**
     * Verbose-level counterpart of i(String, String), using the caller's tag and the
     * method-and-line prefix.
     */
    @SuppressWarnings("Unused")
    public static void v(String tag, String msg) {
        if (sIsDebug) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            if (traces.length >= 3) {
                StringBuilder builder = new StringBuilder();
                builder.append("[method: ")
                        .append(traces[3].getMethodName())
                        .append(" - line: ")
                        .append(traces[3].getLineNumber())
                        .append("]: ");
                Log.v(tag, builder.toString() + msg);
            } else {
                Log.v(tag, msg);
            }
        }
    }

    /**
     * 用于解决日志文字过多显示不完全的问题
     *
     * @param tag  打印标签
     * @param text 打印文本
     */
    public static void showLargeLog(String tag, String text) {
        // Sets the number of characters sent per Log.i call; text of up to this length is logged
        // in a single call.
        int limit = 4000;
        // A null text throws here at length() before anything is logged.
        if (text.length() > limit) {
            Log.i(tag, text.substring(0, limit));
            // Example: a 9000-character text logs characters 0 to 4000, then recurses on the
            // 5000-character rest, which logs 4000 more and then the last 1000 directly. A rest of
            // exactly 4000 is logged here without recursing.
            if (text.length() - limit > limit) {
                showLargeLog(tag, text.substring(limit, text.length()));
            } else {
                Log.i(tag, text.substring(limit, text.length()));
            }
        } else {
            Log.i(tag, text);
        }
    }
}
