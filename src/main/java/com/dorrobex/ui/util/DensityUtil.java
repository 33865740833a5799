package com.dorrobex.ui.util;

import android.content.res.Resources;

public class DensityUtil {

    /**
     * Pixels to dp at the screen's density, rounded to the nearest dp.
     */
    public static int pxToDp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
