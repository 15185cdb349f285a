/*
 * Passes each debug line to LogUtils.d with the same tag and message.
 */
package com.jd.lib.avsdk;

import com.jd.lib.avsdk.utils.LogUtils;

/**
 * Debug log lines of the call flow.
 */
public class MyLog {
    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }
}
