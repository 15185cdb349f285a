// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// what the server tells about a conference; the project reads only its holders.
package com.jd.jdrtc;

public class ConferenceInfo {
  private final ConferenceMemberList holders = new ConferenceMemberList();

  ConferenceInfo() {
  }

  public ConferenceMemberList getHolders() {
    return holders;
  }
}
