// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// SWIG-style enum; the numbers are the stand-in engine's own.
package com.jd.jdrtc;

public enum MediaEvent {
  kMediaEvent_NetworkNotstable(1),
  kMediaEvent_Disconnect(2),
  kMediaEvent_NetworkRecover(3);

  public final int swigValue() {
    return swigValue;
  }

  private final int swigValue;

  MediaEvent(int swigValue) {
    this.swigValue = swigValue;
  }
}
