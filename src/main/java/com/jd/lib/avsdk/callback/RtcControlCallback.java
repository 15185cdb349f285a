/*
 * Callback contract invoked with the current RTC state on hang-up.
 */
package com.jd.lib.avsdk.callback;

import com.jd.lib.avsdk.event.JDRtcState;

public interface RtcControlCallback {
  public void onRtcHangUp(JDRtcState state);
}
