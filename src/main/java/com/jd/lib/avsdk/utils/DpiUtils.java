/*
 * Converts dp using the context's density, and reads the screen size from the system resources.
 */
package com.jd.lib.avsdk.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixels, and the screen size in pixels.
 */
public class DpiUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidth() {
        // Uses the system resources, so no context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
