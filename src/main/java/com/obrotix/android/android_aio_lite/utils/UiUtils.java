package com.obrotix.android.android_aio_lite.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程工具
 */
public class UiUtils {

    /**
     * Runs at once on the main thread; from any other thread it is posted to the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
