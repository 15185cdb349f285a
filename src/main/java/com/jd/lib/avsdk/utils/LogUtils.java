/*
 * Thin static wrappers that pass each message to the WebRTC Logging class at debug, error, info,
 * verbose or warning level. Overloads without a tag use the shared TAG, Throwable overloads pass
 * the exception through for its stack trace, and the tag overloads let a caller choose its own
 * tag.
 */
package com.jd.lib.avsdk.utils;

import org.webrtc.Logging;

public class LogUtils {

    /**
     * Default tag for every overload that takes no tag argument.
     */
    private static final String TAG = "avsdk";

    public static void d(String msg) {
        Logging.d(TAG, msg);
    }

    public static void e(String msg) {
        Logging.e(TAG, msg);
    }

    public static void i(String msg) {
        Logging.i(TAG, msg);
    }

    public static void v(String msg) {
        Logging.v(TAG, msg);
    }

    public static void w(String msg) {
        Logging.w(TAG, msg);
    }

    public static void d(String msg, Throwable throwable) {
        Logging.d(TAG, msg, throwable);
    }

    public static void e(String msg, Throwable throwable) {
        Logging.e(TAG, msg, throwable);
    }

    public static void i(String msg, Throwable throwable) {
        Logging.i(TAG, msg, throwable);
    }

    public static void v(String msg, Throwable throwable) {
        Logging.v(TAG, msg, throwable);
    }

    public static void w(String msg, Throwable throwable) {
        Logging.w(TAG, msg, throwable);
    }

    /**
     * Caller-supplied tag, used in place of TAG.
     */
    public static void d(String tag, String msg) {
        Logging.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logging.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logging.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Logging.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logging.w(tag, msg);
    }
}
