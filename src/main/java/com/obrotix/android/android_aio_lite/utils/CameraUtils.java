package com.obrotix.android.android_aio_lite.utils;

/**
 * Camera side of a call.
 */
public class CameraUtils {

    /**
     * Called on logout. This code base starts no camera service, so there is nothing to stop.
     */
    public static void destroyCameraService() {
    }
}
