/*
 * Display-metric helpers for sizing views in pixels.
 */
package com.jd.lib.meeting.utils;

import android.content.Context;

public class DpiUtil {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds instead of truncating: 10 dp at density 2.75 is
        // 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Width of the app's display area in px.
     */
    public static int getAppWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
