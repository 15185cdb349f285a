// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// SWIG-style enum; the numbers are the stand-in engine's own.
package com.jd.jdrtc;

public enum MemberParticipateStatus {
  kMemberParticipateIn(1),
  kMemberParticipateReject(2),
  kMemberParticipateAcceptTimeout(3),
  kMemberParticipateBusy(4),
  kMemberParticipateInviting(5),
  kMemberParticipatePSTNCalling(6),
  kMemberParticipateEntering(7),
  kMemberParticipateLeave(8);

  public final int swigValue() {
    return swigValue;
  }

  private final int swigValue;

  MemberParticipateStatus(int swigValue) {
    this.swigValue = swigValue;
  }
}
