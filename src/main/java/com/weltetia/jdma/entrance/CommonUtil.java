/*
 * Stateless constants and helpers: the upload defaults for wifi and other links, debug logging,
 * lenient string-to-long parsing and the current time as text.
 */
package com.weltetia.jdma.entrance;

import android.util.Log;

/**
 * Upload defaults and small helpers of the report core.
 */
public class CommonUtil {
    // upload interval (seconds) and batch size on wifi, and on any other connection
    public static final long defaultWifiInterval = 10;
    public static final long defaultInterval = 30;
    public static final long defaultWifiSize = 10;
    public static final long defaultSize = 20;

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * @return s as a number, or def when s is empty or not a number
     */
    public static Long toLong(String s, Long def) {
        try {
            // trim lets " 42 " parse. A null s, non-numeric text or a value outside the long range
            // throws inside the try and returns def.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * @return the current time in milliseconds, as text
     */
    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
