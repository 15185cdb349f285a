// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// SWIG-style enum; the numbers are the stand-in engine's own.
package com.jd.jdrtc;

public enum CallHangupCause {
  kHangupCauseMySelfHangup(1),
  kHangupCausePeerHangup(2),
  kHangupCausePeerReject(3),
  kHangupCausePeerAnswerTimeout(4),
  kHangupCauseAdminKick(5),
  kHangupCauseNetworkError(6),
  kHangupCauseRecoveryFailure(7),
  kHangupCauseOtherDeviceIn(8),
  kHangupCauseSrv_SystemError(9),
  kHangupCauseSrv_PeerClientNotOnline(10),
  kHangupCauseSrv_PeerClientOSVerNotSupprted(11);

  public final int swigValue() {
    return swigValue;
  }

  private final int swigValue;

  CallHangupCause(int swigValue) {
    this.swigValue = swigValue;
  }
}
