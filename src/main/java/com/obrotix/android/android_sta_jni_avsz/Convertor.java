/*
 * Lazily creates one shared instance whose native methods return a version string and take a byte
 * frame with its size, a target size, a degree and two flags, returning bytes.
 */
package com.obrotix.android.android_sta_jni_avsz;

public class Convertor {

    private static Convertor sConvertor;

    private Convertor() {
    }

    public static Convertor getConvertor() {
        if (sConvertor == null) {
            sConvertor = new Convertor();
        }
        return sConvertor;
    }

    public native String getVersion();

    public native byte[] convert(byte[] data, int width, int height, int dst_w, int dst_h, int degree
            , boolean front_cam, boolean is_pad);
}
