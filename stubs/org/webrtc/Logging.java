// Stand-in for WebRTC's Android rendering classes (org.webrtc): the build that came with the native RTC engine can't
// be had, and the ones on Maven Central lack VideoRenderer and ship Android-only native code.
// Logs through android.util.Log.
package org.webrtc;

import android.util.Log;

/**
 * WebRTC's Logging can route to native logging with a minimum severity; here each call goes
 * straight to Log.
 */
public class Logging {
  public static void d(String tag, String message) {
    Log.d(tag, message);
  }

  public static void e(String tag, String message) {
    Log.e(tag, message);
  }

  public static void i(String tag, String message) {
    Log.i(tag, message);
  }

  public static void v(String tag, String message) {
    Log.v(tag, message);
  }

  public static void w(String tag, String message) {
    Log.w(tag, message);
  }

  public static void d(String tag, String message, Throwable e) {
    Log.d(tag, message, e);
  }

  public static void e(String tag, String message, Throwable e) {
    Log.e(tag, message, e);
  }

  public static void i(String tag, String message, Throwable e) {
    Log.i(tag, message, e);
  }

  public static void v(String tag, String message, Throwable e) {
    Log.v(tag, message, e);
  }

  public static void w(String tag, String message, Throwable e) {
    Log.w(tag, message, e);
  }
}
