// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// only a parameter type of EndpointCallback; the stand-in engine sends none.
package com.jd.jdrtc;

public class DeskshareInviteInfo {
}
