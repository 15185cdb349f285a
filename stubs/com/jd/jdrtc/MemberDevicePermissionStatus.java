// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// SWIG-style enum; the numbers are the stand-in engine's own.
package com.jd.jdrtc;

public enum MemberDevicePermissionStatus {
  kMemberDevicePermissionInvalid(1),
  KMemberPermissionCameraClosed(2),
  KMemberPermissionMicClosed(3);

  public final int swigValue() {
    return swigValue;
  }

  private final int swigValue;

  MemberDevicePermissionStatus(int swigValue) {
    this.swigValue = swigValue;
  }
}
