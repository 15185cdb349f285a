package com.jd.lib.avsdk.callback;

import android.app.Activity;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface RtcActivityCallback {
  /**
   * jdrtc界面建立回调
   * @param activity 建立的界面
   */
  void onRtcActivity(Activity activity);
}
