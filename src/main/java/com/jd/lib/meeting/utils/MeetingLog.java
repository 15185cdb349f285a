/*
 * Static logging helpers that print only when the SDK singleton exists and its DEBUG flag is set;
 * otherwise each call returns without output. The four-argument d can send the message to an
 * endpoint's SdkLog instead of Android's Log, and the two-argument d delegates to it with that
 * routing turned off.
 */
package com.jd.lib.meeting.utils;

import android.util.Log;

import com.jd.jdrtc.EndpointInterface;
import com.jd.lib.avsdk.JDRtcSdk;

/**
 * Description：日志处理
 */
public class MeetingLog {
    public static void d(String TAG, String message, boolean withSdk, EndpointInterface sdk) {
        if (JDRtcSdk.Sdk() == null || !JDRtcSdk.Sdk().DEBUG) {
            //debug关闭不打印
            return;
        }
        // When routing is requested but no endpoint is given, the message falls back to Log.d
        // rather than being dropped.
        if (withSdk && sdk != null) {
            sdk.SdkLog(message);
        } else {
            Log.d(TAG, message);
        }
    }

    public static void d(String TAG, String message) {
        d(TAG, message, false, null);
    }

    public static void e(String TAG, String message) {
        if (JDRtcSdk.Sdk() == null || !JDRtcSdk.Sdk().DEBUG) {
            //debug关闭不打印
            return;
        }
        Log.e(TAG, message);
    }

    public static void i(String TAG, String message) {
        if (JDRtcSdk.Sdk() == null || !JDRtcSdk.Sdk().DEBUG) {
            //debug关闭不打印
            return;
        }
        Log.i(TAG, message);
    }

    public static void w(String TAG, String message) {
        if (JDRtcSdk.Sdk() == null || !JDRtcSdk.Sdk().DEBUG) {
            //debug关闭不打印
            return;
        }
        Log.w(TAG, message);
    }
}
