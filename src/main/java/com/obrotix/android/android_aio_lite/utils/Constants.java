/*
 * Integer codes for task states (free, automatic, manual, the call stages and init), numbered 0 to
 * 6 with no gaps or repeats.
 */
package com.obrotix.android.android_aio_lite.utils;

public class Constants {
    public static final int TSK_STATE_FREE = 0;
    public static final int TSK_STATE_AUTO = 1;
    public static final int TSK_STATE_MANUAL = 2;
    public static final int TSK_STATE_CALL_START = 3;
    public static final int TSK_STATE_CALL_PICKUP = 4;
    public static final int TSK_STATE_CALL_NO_USR = 5;
    public static final int TSK_STATE_INIT = 6;
}
