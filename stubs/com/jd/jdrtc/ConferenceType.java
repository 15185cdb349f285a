// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// SWIG-style enum; the numbers are the stand-in engine's own.
package com.jd.jdrtc;

public enum ConferenceType {
  kConferenceSingle(1),
  kConferenceJDHealthMulti(2);

  public final int swigValue() {
    return swigValue;
  }

  private final int swigValue;

  ConferenceType(int swigValue) {
    this.swigValue = swigValue;
  }
}
